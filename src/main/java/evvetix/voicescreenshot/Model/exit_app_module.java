/*
 * Plain mutable holder for one list entry: a drawable resource id, a display name and a link
 * string, each with a getter and setter; exit_app_adpter reads the id and name to fill a row.
 */
package evvetix.voicescreenshot.Model;

public class exit_app_module {
    private int exit_app_img;
    private String exit_app_name, exitapplink;

    /**
     * The link arrives as applink and is kept unchanged in the field exitapplink.
     */
    public exit_app_module(int exit_app_img, String exit_app_name, String applink) {
        this.exit_app_img = exit_app_img;
        this.exit_app_name = exit_app_name;
        this.exitapplink = applink;
    }

    public int getExit_app_img() {
        return exit_app_img;
    }

    public void setExit_app_img(int exit_app_img) {
        this.exit_app_img = exit_app_img;
    }

    public String getExit_app_name() {
        return exit_app_name;
    }

    public void setExit_app_name(String exit_app_name) {
        this.exit_app_name = exit_app_name;
    }

    public String getExitapplink() {
        return exitapplink;
    }

    public void setExitapplink(String exitapplink) {
        this.exitapplink = exitapplink;
    }
}
