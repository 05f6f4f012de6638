/*
 * Feeds a list of exit_app_module entries to a list or grid: each row shows the entry's decoded
 * image and name, and its card plays a zoom animation whenever the row is bound. The position
 * doubles as the item id.
 */
package evvetix.voicescreenshot.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evvetix.voicescreenshot.Model.exit_app_module;
import evvetix.voicescreenshot.R;

import java.util.ArrayList;

public class exit_app_adpter extends BaseAdapter {
    int exit_app;
    ArrayList<exit_app_module> exit_apps;
    private Context context;

    public exit_app_adpter(Context context, int exit_app, ArrayList<exit_app_module> exit_apps) {
        this.context = context;
        this.exit_app = exit_app;
        this.exit_apps = exit_apps;
    }

    @Override
    public int getCount() {
        return exit_apps.size();
    }

    @Override
    public Object getItem(int i) {
        return exit_apps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates the row layout only when no recycled view is offered; recycled rows have their
        // views looked up and refilled below.
        if (view == null) {
            // Passing null as parent means layout parameters from the root of the row layout are
            // not applied.
            view = inflater.inflate(R.layout.exit_app, null);
        }
        CardView card_view = view.findViewById(R.id.card_view);
        ImageView exitimglogo = view.findViewById(R.id.exitimglogo);
        TextView exittxtname = view.findViewById(R.id.exittxtname);
        // Decodes the full bitmap from the resource id on every bind, with no caching.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), exit_apps.get(i).getExit_app_img());
        exittxtname.setText(exit_apps.get(i).getExit_app_name());
        exitimglogo.setImageBitmap(bitmap);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.zoominout1);
        // Restarts on every getView call, so rows scrolled back into view animate again.
        card_view.startAnimation(animation);

        return view;
    }
}
