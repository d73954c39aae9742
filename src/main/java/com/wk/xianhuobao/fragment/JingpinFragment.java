/*
 * Shows a menu of six feature entries; tapping one starts the matching activity with a "title"
 * extra. The view is inflated once and kept, then detached from any earlier parent before it is
 * returned so it can be added again.
 */
package com.wk.xianhuobao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wk.oem.R;
import com.wk.xianhuobao.activity.MncpActivity;
import com.wk.xianhuobao.activity.PdjpActivity;
import com.wk.xianhuobao.activity.PqzzdActivity;
import com.wk.xianhuobao.activity.SwhzActivity;
import com.wk.xianhuobao.activity.XsbActivity;
import com.wk.xianhuobao.activity.YjxgdActivity;

public class JingpinFragment extends Fragment implements View.OnClickListener{

    private View view;
    private String hqflag = "d";
    @Override
    public void setArguments(Bundle args) {
        this.hqflag = args.getString("hqflag");
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // Each entry is a LinearLayout whose clicks go to onClick, where the view id picks the
            // target activity.
            view = inflater.inflate(R.layout.jingpin_youmonicaopan, null);
            LinearLayout pqzzd = (LinearLayout) view.findViewById(R.id.pqzzd);
            pqzzd.setOnClickListener(this);
            LinearLayout yjxg = (LinearLayout) view.findViewById(R.id.yjxg);
            yjxg.setOnClickListener(this);
            LinearLayout mncp = (LinearLayout) view.findViewById(R.id.mncp);
            mncp.setOnClickListener(this);
            LinearLayout xsb = (LinearLayout) view.findViewById(R.id.xsb);
            xsb.setOnClickListener(this);
            LinearLayout pdjp = (LinearLayout) view.findViewById(R.id.pdjp);
            pdjp.setOnClickListener(this);
            LinearLayout swhz = (LinearLayout) view.findViewById(R.id.swhz);
            swhz.setOnClickListener(this);

        }
        // A reused view still inside an old container would make the framework throw when the view
        // is added to a new one.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Entries map to activities by id. Any id without a case, including the root view's,
        // starts nothing.
        switch ( v.getId())
        {
            case R.id.pqzzd:
                // The tapped view's Context is used to start the activity.
                Intent intent = new Intent(v.getContext(),PqzzdActivity.class);
                // The extra is the string resource id, an int rather than the text. It must be
                // read with getIntExtra and resolved with getString to get the title.
                intent.putExtra("title", R.string.jingpin_pqzzd);
                startActivity(intent);
                break;

            case R.id.yjxg:
                Intent intent2 = new Intent(v.getContext(),YjxgdActivity.class);
                intent2.putExtra("title", R.string.jingpin_yjxg);
                startActivity(intent2);
                break;

            case R.id.pdjp:
                Intent intent3 = new Intent(v.getContext(),PdjpActivity.class);
                intent3.putExtra("title", R.string.jingpin_pdjp);
                startActivity(intent3);
                break;
            case R.id.xsb:
                Intent intent4 = new Intent(v.getContext(),XsbActivity.class);
                intent4.putExtra("title", R.string.jingpin_xsb);
                startActivity(intent4);
                break;
            case R.id.swhz:
                Intent intent5 = new Intent(v.getContext(),SwhzActivity.class);
                intent5.putExtra("title", R.string.jingpin_swhz);
                startActivity(intent5);
                break;
            case R.id.mncp:
                Intent intent6 = new Intent(v.getContext(),MncpActivity.class);
                intent6.putExtra("title", R.string.jingpin_mncp);
                startActivity(intent6);
                break;
        }
    }
}
