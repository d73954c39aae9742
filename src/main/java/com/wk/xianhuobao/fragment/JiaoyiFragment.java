/*
 * Presents a trading login form and runs the login exchange off the main thread. The view is
 * inflated once, kept, and detached from any old parent before it is returned. Pressing the login
 * button shows a loading dialog, hides the keyboard, copies the typed account and password into
 * JiaoyiUtil, and starts GetDataTask. That task sends a fixed series of getpack requests and shows
 * the last reply text in the test view.
 */
package com.wk.xianhuobao.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.futures.util.MyDialogLoading;
import com.wk.oem.R;
import com.wk.xianhuobao.com.wk.jiaoyi.uitl.JiaoyiUtil;

public class JiaoyiFragment extends Fragment implements View.OnClickListener{

    private View view;
    private String hqflag = "d";
    private TextView test;
    private EditText username;
    private EditText password;
    /**
     * Holds the account, the password and the values taken from each reply, and produces each
     * request's reply; it is created once with the application context.
     */
    private JiaoyiUtil jiaoyiUtil;
    private Button LoginButton;
    private MyDialogLoading mProgressDialog;
    TelephonyManager tm = null;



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
            view = inflater.inflate(R.layout.jiaoyi_login, null);

            test = (TextView) view.findViewById(R.id.testtext);
            username = (EditText) view.findViewById(R.id.username);
            password = (EditText) view.findViewById(R.id.qqPassword);

            TextView registyh = (TextView)view.findViewById(R.id.registyh);
            registyh.setOnClickListener(this);
            TextView textViewpwd = (TextView)view.findViewById(R.id.textViewpwd);
            textViewpwd.setOnClickListener(this);
            LoginButton = (Button) view.findViewById(R.id.LoginButton);
            LoginButton.setOnClickListener(this);


            tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            jiaoyiUtil = new JiaoyiUtil(getActivity().getApplicationContext());
        }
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
        switch (v.getId())
        {
            case R.id.LoginButton:

                // A new dialog is made for each press and kept in the field so onPostExecute can
                // dismiss it.
                mProgressDialog = new MyDialogLoading(getActivity());
                mProgressDialog.setTitle("正在登陆，请稍候…");
                mProgressDialog.show();

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the root view's window token, which belongs to the same window as the
                // focused text field.
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                jiaoyiUtil.setZhanghao(username.getText().toString());
                jiaoyiUtil.setMima(password.getText().toString());

                new GetDataTask().execute();
                break;
        }
    }
    private class GetDataTask extends AsyncTask<Void, Void, String > {

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String  doInBackground(
                Void... params) {
            // Stays "" if the first request throws, so empty text is shown.
            String res = "";
            try {
                Log.e("jiaoyi--0-","============");
                res = jiaoyiUtil.getpack(0);
                Log.e("jiaoyi--0-","length " + res.length());
                    // The later steps run only when reply 0 contains a RETCODE tag; otherwise
                    // reply 0 itself is shown. Each value is stored before the next request is
                    // sent. Reply 0's RETCODE becomes the session id, reply 1's ENCRYPTION becomes
                    // ic, and reply 2's RETCODE replaces the session id before request 4, whose
                    // reply is returned.
                    if (res.indexOf("<RETCODE>") > -1) {
                        jiaoyiUtil.setSESSIONID(JiaoyiUtil.getSubstr(res,"<RETCODE>","</RETCODE>"));
                        res = jiaoyiUtil.getpack(1);
                        Log.e("jiaoyi--1-","length " + res.length());
                        jiaoyiUtil.setIc(JiaoyiUtil.getSubstr(res,"<ENCRYPTION>","</ENCRYPTION>"));
                        res = jiaoyiUtil.getpack(2);
                        Log.e("jiaoyi--2-","length " + res.length());
                        jiaoyiUtil.setSESSIONID(JiaoyiUtil.getSubstr(res,"<RETCODE>","</RETCODE>"));
                        res = jiaoyiUtil.getpack(4);
                        Log.e("jiaoyi--5-","length " + res.length());
                    }
                    Log.e("jiaoyi--0-","======---------------======");
                }
            catch (Exception ex)
                {
                    // After a failure, res keeps the last reply received, and that reply is
                    // displayed.
                    ex.printStackTrace();
                }
            return res;
        }

        @Override
        protected void onPostExecute(String  result) {
            // Runs on the main thread, so the text view and the dialog can be touched here.
            test.setText(result);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            super.onPostExecute(result);
        }
    }
}
