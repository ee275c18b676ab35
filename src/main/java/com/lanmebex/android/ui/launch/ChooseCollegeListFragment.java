/*
 * Lets the user pick a department from the host MainActivity's departmentData, filtering the list
 * as they type. searchColleges backs the adapter and is rebuilt in place on each text change,
 * followed by a notify. A tap stores the picked row as the department, hides the keyboard and asks
 * the host to show "register".
 */
package com.lanmebex.android.ui.launch;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lanmebex.android.R;
import com.lanmebex.android.ui.OnActivitySelectedListener;
import com.lanmebex.android.utils.ChineseSpelling;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseCollegeListFragment extends Fragment implements
        Consts.FragmentType{
    private View view ;
    OnActivitySelectedListener mListener;
    private MainActivity activity ;
    private List<String> colleges ;
    private List<String> searchColleges;

    public static ChooseCollegeListFragment newInstance() {
        return new ChooseCollegeListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnActivitySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_choose_college_list, container, false);
        initViews();
        return view;
    }


    private void initViews() {
        activity = (MainActivity)getActivity();
        // colleges is the activity's list itself, not a copy, and searchColleges is the filtered
        // copy on screen.
        colleges = activity.departmentData;
        searchColleges = new ArrayList<String>();
        searchColleges.addAll(colleges);
        // The adapter wraps searchColleges, so filtering must mutate that list and then call
        // notifyDataSetChanged.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line,searchColleges);
        final EditText textView = (EditText)view.findViewById(R.id.choose_college_editor);
        textView.setHint(R.string.choose_college_please_input_college);
        textView.requestFocus();
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Runs after every edit, so each keystroke filters again from the full list.
                changeSet(s.toString());
                adapter.notifyDataSetChanged();
            }
        });
        ListView lv = (ListView)view.findViewById(R.id.choose_college_list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity) getActivity()).getRegData().setDepartment(searchColleges.get(position));
                KeyboardUtils.getInstance(getActivity()).hideSoftKeyboard(textView);
                mListener.onActivitySelected("register");
            }
        });

    }
    /**
     * Empty text restores the full list. Otherwise a name is kept if it contains the typed text as
     * written, or if its ChineseSpelling.convertToFirst form contains the lowercased text. Each
     * name is added at most once, in its original order.
     */
    private void changeSet(final String prefix) {
        searchColleges.clear();
        if (TextUtils.isEmpty(prefix)) {
            searchColleges.addAll(colleges);
        } else {
            for (String college : colleges) {
                if (college.contains(prefix)) {
                    searchColleges.add(college);
                } else {
                    if (ChineseSpelling.getInstance().convertToFirst(college).contains(prefix.toLowerCase())) {
                        searchColleges.add(college);
                    }
                }
            }

            // A filter with no matches shows one "other department" row. An empty departmentData
            // with empty text still leaves the list empty.
            if(searchColleges.size()==0){
                searchColleges.add(activity.getString(R.string.choose_college_other_department));
            }
        }
    }
}
