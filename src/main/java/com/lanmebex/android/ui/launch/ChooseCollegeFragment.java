/*
 * Registration step for university, department and gender, each written into the host
 * MainActivity's registration data. Tapping or focusing a field asks the host listener to switch
 * screens. The university field opens the university list. The department field opens the
 * department list, first fetching departments for the entered university into the activity's
 * departmentData unless hasPullDeaprtment is already set. The next button checks both fields,
 * stores them with the gender and shows a confirmation dialog whose positive button moves to
 * "register". The host must be a MainActivity that implements OnActivitySelectedListener.
 */
package com.lanmebex.android.ui.launch;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.ui.OnActivitySelectedListener;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.PaoPaoDialog;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.Util;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChooseCollegeFragment extends Fragment implements
        Consts.FragmentType {
    private View view;
    Context mContext;
    MainActivity mActivity;
    OnActivitySelectedListener mListener;
    private View loadingView;

    public static ChooseCollegeFragment newInstance() {
        return new ChooseCollegeFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting at attach time makes a host without the listener fail here rather than on
            // the first click.
            mListener = (OnActivitySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_choose_college, container, false);
        mContext = getActivity();
        // This cast throws if the host is any activity other than MainActivity.
        mActivity = (MainActivity) getActivity();
        loadingView = view.findViewById(R.id.loading_layout);
        initViews();
        return view;
    }

    private void initViews() {
        final EditText universityEditText = (EditText) view
                .findViewById(R.id.choose_university_edit_text);
        // Both fields are prefilled from the registration data, so returning from a list screen
        // shows the earlier choice.
        universityEditText.setText(((MainActivity) getActivity()).getRegData().getUniversity());
        final EditText collegeEditText = (EditText) view
                .findViewById(R.id.choose_college_edit_text);
        collegeEditText.setText(((MainActivity) getActivity()).getRegData().getDepartment());

        RadioButton radioButton = (RadioButton) view.findViewById(R.id.choose_college_rd1);
        // Gender 0 checks the first button, and any other value checks the second.
        radioButton.setChecked(((MainActivity) mContext).getRegData().getGender()==0);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).getRegData().setGender(0);
            }
        });

        RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.choose_college_rd2);
        radioButton2.setChecked(((MainActivity) mContext).getRegData().getGender()!=0);
        radioButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).getRegData().setGender(1);
            }
        });

        // A final copy lets the anonymous listener below read the first button.
        final RadioButton radioButtonF = radioButton;

        Button nextStep = (Button) view.findViewById(R.id.choose_college_next_step);
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String university = universityEditText.getText().toString();
                String college = collegeEditText.getText().toString();

                // An empty university shows a dialog and stops, while text made only of spaces
                // passes.
                if(university.equalsIgnoreCase("") || university==null){
                    PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(mContext)
                            .setTitle(R.string.choose_college_warm_input_university_title)
                            .setMessage(R.string.choose_college_warm_input_university_message);
                    builder.buildDefaultAquireDialog().show();
                    return;
                }
                if(college.equalsIgnoreCase("") || college==null){
                    PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(mContext)
                            .setTitle(R.string.choose_college_warm_input_college_title)
                            .setMessage(R.string.choose_college_warm_input_college_message);
                    builder.buildDefaultAquireDialog().show();
                    return;
                }
                // Gender is read again from the button state at submit time, overriding the writes
                // made by the button clicks.
                if(radioButtonF.isChecked()){
                    ((MainActivity) mContext).getRegData().setGender(0);
                }else{
                    ((MainActivity) mContext).getRegData().setGender(1);
                }

				((MainActivity) mContext).getRegData().setUniversity(university);
				((MainActivity) mContext).getRegData().setDepartment(college);
				// The values are already stored, so dismissing the dialog without confirming
				// leaves them in the registration data.
				confirmDialog();
            }
        });

        // One listener serves both fields and dispatches on the view id, and focus changes reuse
        // it too.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                    case R.id.choose_university_edit_text:
                        ChooseCollegeFragment.this.mListener.onActivitySelected("choose_university_list");
                        break;
                    case R.id.choose_college_edit_text:
                        final String university = universityEditText.getText().toString();

                        if(university.equalsIgnoreCase("")||university==null){
                            PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(mContext)
                                    .setTitle(R.string.choose_college_warm_input_university_title)
                                    .setMessage(R.string.choose_college_warm_input_university_message);
                            builder.buildDefaultAquireDialog().show();
                            return;
                        }
                        // Once the flag is set, the list screen opens on the stored departmentData
                        // with no request, even if the university text has changed.
                        if(mActivity.hasPullDeaprtment){
                            ChooseCollegeFragment.this.mListener.onActivitySelected("choose_college_list");
                            return;
                        }else{
                            // Without a network the user gets a toast and no request or navigation
                            // happens.
                            if (!Util.hasNetworkConnection(mContext)) {
                                ToastUtil.ShowToast(mContext,
                                        mContext.getString(R.string.register_no_network_tips));
                                return;
                            }
                            // The loading view stays up until either callback hides it.
                            loadingView.setVisibility(View.VISIBLE);
                            //获取全部院系
                            mActivity.getClient().getDepartmentsList(university,new Callback<SecretService.GetDepartmentsListResponse>() {

                                @Override
                                public void failure(RetrofitError error) {
    								loadingView.setVisibility(View.GONE);
                                    ErrorHandlerUtil.handleError(mContext,error.getResponse());
                                }

                                @Override
                                public void success(SecretService.GetDepartmentsListResponse response, Response httpResponse) {
                                    loadingView.setVisibility(View.GONE);
                                    mActivity.hasPullDeaprtment=true;
                                    // departmentData is refilled in place, because the list
                                    // fragment reads this same list object.
                                    mActivity.departmentData.clear();
                                    mActivity.departmentData.addAll(response.Departments);
                                    // An empty result becomes a single "other department" entry,
                                    // so the list screen always has a row to pick.
                                    if(response.Departments.size()==0){
                                        mActivity.departmentData.add(mContext.getString(R.string.choose_college_other_department));
                                    }
                                    ChooseCollegeFragment.this.mListener.onActivitySelected("choose_college_list");
                                }
                            });

                        }
                        break;
                }
            }
        };
        // Gaining focus acts like a click, so moving into either field also switches screens.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()) {
                    case R.id.choose_university_edit_text:

                        if (hasFocus) {
                            clickListener.onClick(v);
                        }
                        break;
                    case R.id.choose_college_edit_text:
                        if (hasFocus) {
                            clickListener.onClick(v);
                        }
                        break;
                }

            }
        };
        // The focus listener is attached after this call, so this initial focus does not open the
        // university list.
        universityEditText.requestFocus();
        universityEditText.setOnClickListener(clickListener);
        universityEditText.setOnFocusChangeListener(focusChangeListener);

        collegeEditText.setOnClickListener(clickListener);
        collegeEditText.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * Only the positive button has a listener, and it moves the flow on to "register".
     */
    private void confirmDialog(){
        PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(getActivity())
                .setMessage(R.string.dialog_confirm_gender_text)
                .setPositiveText(R.string.dialog_confirm_gender_sure)
                .setNegativeText(R.string.dialog_confirm_gender_cancel)
                .setPositiveListener(new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                        mListener.onActivitySelected("register");
                    }
                });
        builder.createDialog().show();
    }
}
