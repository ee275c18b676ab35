/*
 * Face picker panel that pages emoji grids first and dynamic expression grids after them in one
 * ViewPager. A horizontal tab strip jumps to each group's first page, and a row of dots marks the
 * current page. Item clicks map the pager index and grid position back to the model. The current
 * and emojiPages fields tie paging and clicks together, and a bracketed token is erased as one
 * unit by the delete key. The data comes from two singletons that must be filled before inflation,
 * and the init steps run views, pages, groups, dots, then data, because each step uses the one
 * before.
 */
package com.lanmebex.android.customview.supertext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmebex.android.R;
import com.lanmebex.android.customview.HorizontalListView;
import com.lanmebex.android.model.ExpressionKind;
import com.lanmebex.android.ui.expshop.ExpShopListActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class FaceRelativeLayout extends RelativeLayout implements AdapterView.OnItemClickListener ,Consts.UIConst{

    /**
     * Lower bound for the panel height when the measured keyboard height is smaller.
     */
    private static final int KEYBOARD_MIN_HEIGHT = 300;
    private List<List<EmojiModule>> emojis;
    /**
     * Count of leading emoji pages; any pager index at or above it belongs to dynamic expressions.
     */
    private int emojiPages;
    private OnCorpusSelectedListener mListener;

    /**
     * Refers to the same list object that DynamicExpressionUtil holds, so changes made there show
     * up here.
     */
    public List<List<List<ExpressionModule>>> expressionModuleList;
    private List<ExpressionKind> expressionKindList;

    private ViewPager vp_face;
    private EditText et_sendmessage;
    private LinearLayout layout_point;
    private HorizontalListView layoutGroupChooseList;
    private ArrayList<ImageView> pointViews;
    private ArrayList<View> pageViews;
    private List<FaceAdapter> faceAdapters;
    private ArrayList<DynamicExpressionAdapter> expressionAdapters;
    private View view;
    /**
     * Index of the selected pager page, set by onPageSelected and read by onItemClick to find the
     * adapter and page.
     */
    private int current = 0;
    private Context context;
    private ImageView expShopView;

    private List<FaceGroupInfoModule> faceGroupInfoList;

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FaceRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
        mListener = listener;
    }

    /**
     * 表情选中监听
     */
    public interface OnCorpusSelectedListener {

        void onCorpusSelected(EmojiModule emoji);

        void onCorpusDeleted();

        void onExpressionSelected(ExpressionModule expressionModule);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //获取表情ID
        emojis = SuperTextConversionUtil.getInstace(context).emojiLists;
        // Both singletons must already be filled; a null expression list makes the init steps
        // below throw.
        expressionModuleList = DynamicExpressionUtil.getInstace(context).expressionModuleList;
        expressionKindList = DynamicExpressionUtil.getInstace(context).expressionKindList;
        // Init_View has to come first, because the later steps use the views it finds.
        onCreate();
    }

    private void onCreate() {
        Init_View();
        Init_viewPager();
        Init_Group();
        Init_Point();
        Init_Data();
    }

    /** 重新初始化*/
    public void reInit(){
        //获取表情ID
        expressionModuleList = DynamicExpressionUtil.getInstace(context).expressionModuleList;
        expressionKindList = DynamicExpressionUtil.getInstace(context).expressionKindList;

        // Reloads only the dynamic expression data: Init_View and the emoji list are kept, while
        // pages, tabs, dots and adapter are rebuilt and the pager returns to page 0.
        Init_viewPager();
        Init_Group();
        Init_Point();
        Init_Data();
    }

    public boolean isFaceViewShown() {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * A view that is INVISIBLE counts as hidden here, but showFaceView changes it only from GONE.
     */
    public void toggleFaceView() {
        if (view.getVisibility() == View.VISIBLE) {
            hideFaceView();
        } else {
            showFaceView();
        }
    }

    /**
     * Returns true only when the panel switched from GONE to shown; height is the larger of the
     * keyboard height and 300, e.g. 0 gives 300 and 800 gives 800.
     */
    public boolean showFaceView() {
        boolean keyboardStatus = false;
        int keyboardHeight = KeyboardUtils.getInstance(context).getKeyboardHeight();

        if (view.getVisibility() == View.GONE) {
            int height = keyboardHeight < KEYBOARD_MIN_HEIGHT
                    ? KEYBOARD_MIN_HEIGHT : keyboardHeight;
            view.getLayoutParams().height = height;
            view.setAlpha(1.0f);
            view.setVisibility(View.VISIBLE);
            keyboardStatus = true;
        }

        return keyboardStatus;
    }

    /**
     * Returns true only when the panel was visible and is now gone.
     */
    public boolean hideFaceView() {
        boolean keyboardStatus = false;

        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            keyboardStatus = true;
        }

        return keyboardStatus;
    }

    /**功能描述：初始化表情组*/
    private void Init_Group() {

        // The emoji tab gets six pages starting at 0, and dynamic groups are numbered from 2 with
        // start pages counted from 6.
        faceGroupInfoList=new ArrayList<FaceGroupInfoModule>();
        FaceGroupInfoModule initGroup = new FaceGroupInfoModule();
        initGroup.groupId = 1;
        initGroup.iconPath = "emoji";
        initGroup.startPage = 0;
        initGroup.pageNum = 6;
        faceGroupInfoList.add(initGroup);

        int count = 0;
        int groupID = 2;
        int startPage = 6;
        for(ExpressionKind ek : expressionKindList) {
            // Pages per kind use eight entries per page, matching how DynamicExpressionUtil splits
            // them; e.g. kinds of 19 and 8 entries give tabs starting at pages 6 and 9.
            count=(int)Math.ceil((ek.index.size()*1.0f)/8);
            FaceGroupInfoModule initGroup1 = new FaceGroupInfoModule();
            initGroup1.groupId = groupID;
            initGroup1.iconPath = ek.iconPath;
            initGroup1.startPage = startPage;
            initGroup1.pageNum = count;

            faceGroupInfoList.add(initGroup1);
            startPage = startPage + count;
            groupID++;
        }
        FaceGroupAdapter fgad = new FaceGroupAdapter(context, faceGroupInfoList);
        layoutGroupChooseList.setAdapter(fgad);
        layoutGroupChooseList.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int pageNum = faceGroupInfoList.get(position).startPage;
                    // Jumps without animation; the page listener then updates current and the
                    // dots.
                    vp_face.setCurrentItem(pageNum, false);
                }
            }
        );

    }

    /**
     * 功能描述：初始化
     */
    private void Init_View() {
        vp_face = (ViewPager) findViewById(R.id.vp_contains);
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        layout_point = (LinearLayout) findViewById(R.id.iv_image);
        layoutGroupChooseList = (HorizontalListView) findViewById(R.id.face_group_choose);
        view=findViewById(R.id.ll_facechoose);

        expShopView = (ImageView) findViewById(R.id.face_exp_shop);
        expShopView.setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ExpShopListActivity.class);
                    ((Activity) context).startActivityForResult(intent, REQUEST_CODE_EXP_SHOP);
                }
            }
        );

    }

    /**
     * 功能描述：初始化显示的内容 viewPager
     */
    private void Init_viewPager() {
        pageViews = new ArrayList<View>();
        faceAdapters = new ArrayList<FaceAdapter>();
        expressionAdapters = new ArrayList<DynamicExpressionAdapter>();

        int i=0;
        // One 7-column grid per emoji page; every grid, emoji and dynamic alike, reports clicks to
        // this layout's onItemClick.
        for(;i<emojis.size();i++){//EMOJI表情
            GridView view = new GridView(context);
            FaceAdapter adapter = new FaceAdapter(context, emojis.get(i));
            view.setAdapter(adapter);
            faceAdapters.add(adapter);
            view.setOnItemClickListener(this);
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(20);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(5, 20, 5, 20);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);

        }

        // Recorded before the dynamic pages are appended, so it marks where they begin.
        emojiPages = pageViews.size();

        // Dynamic pages follow in kind order with 4 columns, so pager order matches the nested
        // list that onItemClick walks.
        for(int indexGroup=0; indexGroup<expressionModuleList.size(); ++indexGroup) {
            //把动态表情部分的表情ID转成view
            List<List<ExpressionModule>> expressionModules = expressionModuleList.get(indexGroup);
            for (int j=0; j<expressionModules.size(); j++) {
                GridView view = new GridView(context);
                DynamicExpressionAdapter adapter = new DynamicExpressionAdapter(context, expressionModules.get(j));
                view.setAdapter(adapter);
                expressionAdapters.add(adapter);
                view.setOnItemClickListener(this);
                view.setNumColumns(4);
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setHorizontalSpacing(1);
                view.setVerticalSpacing(20);
                view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                view.setCacheColorHint(0);
                view.setPadding(5, 20, 5, 20);
                view.setSelector(new ColorDrawable(Color.TRANSPARENT));
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
                view.setGravity(Gravity.CENTER);
                pageViews.add(view);
            }

        }

    }

    /**
     * 功能描述：小圆点
     */
    private void Init_Point() {
        // Clears the old dots so reInit does not add a second row.
        layout_point.removeAllViews();
        pointViews = new ArrayList<ImageView>();
        ImageView imageView;
        // One dot per page, with the first drawn highlighted to match the initial page 0.
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(context);

            imageView.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layout_point.addView(imageView, layoutParams);
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(imageView);

        }

    }

    /** 功能描述：内容绑定数据 */
    private void Init_Data() {
        vp_face.setAdapter(new ViewPagerAdapter(pageViews));

        // Resets current along with the pager, so clicks map to the page shown.
        vp_face.setCurrentItem(0);
        current = 0;
        vp_face.setOnPageChangeListener(new  ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                current = arg0;
                draw_Point(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * 功能描述：高亮当前页的小圆点
     */
    public void draw_Point(int index) {
        for (int i = 0; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.d2);
            }
            else {
                pointViews.get(i).setBackgroundResource(R.drawable.d1);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long id) {

        // Emoji pages come first, so any later index is translated into a group and a page within
        // it.
        if(current >= emojiPages) {//如果不是emoji表情的部分进入分支，因为emoji表情在最前面

            int calcCurrent = current - emojiPages;
            int calcPosition = position;
            int calcIndex = 0;

            // Subtracts each group's page count until the index fits, e.g. with 6 emoji pages and
            // groups of 3 and 1 pages, current 9 gives calcCurrent 3, then 0 in group 1.
            for(List<List<ExpressionModule>> expressionModuleGroup : expressionModuleList){

                if(calcCurrent < expressionModuleGroup.size()){
                    break;
                }else{
                    calcCurrent -= expressionModuleGroup.size();
                    calcIndex++;
                }

            }
            ExpressionModule expressionModule = expressionModuleList.get(calcIndex).get(calcCurrent).get(calcPosition);

            if (mListener != null) {
                mListener.onExpressionSelected(expressionModule);
            }
            return;
        }

        // Emoji pages and faceAdapters share the same order from index 0, so current picks the
        // adapter directly.
        EmojiModule emoji = (EmojiModule) faceAdapters.get(current).getItem(
                position);

        // Deletes the whole "[...]" token ending at the cursor, e.g. "hi[smile]" with the cursor
        // at 9 leaves "hi"; otherwise it deletes one character, and at cursor 0 it deletes
        // nothing.
        if (emoji.getId() == R.drawable.face_del_icon) {
            int selection = et_sendmessage.getSelectionStart();
            String text = et_sendmessage.getText().toString();
            if (selection > 0) {
                String text2 = text.substring(selection - 1, selection);
                if ("]".equals(text2)) {
                    int start = text.lastIndexOf("[", selection - 1);
                    int end = selection;
                    if (start >= 0) {
                        et_sendmessage.getText().delete(start, end);
                        return;
                    }
                }
                et_sendmessage.getText().delete(selection - 1, selection);
            }
        }

        // The delete entry also reaches this step, so it inserts nothing only when its character
        // is empty.
        if (!TextUtils.isEmpty(emoji.getCharacter())) {
            if (mListener != null) {
                mListener.onCorpusSelected(emoji);
            }

            //将选中的图片显示到输入框
            SpannableString spannableString = SuperTextConversionUtil.getInstace(getContext())
                    .addFace(emoji.getId(), emoji.getCharacter());

            int cursor = et_sendmessage.getSelectionStart();
            // getSelectionStart gives -1 when there is no selection, which is clamped so the face
            // goes at the start.
            cursor = cursor >= 0 ? cursor : 0;
            et_sendmessage.getText().insert(cursor, spannableString);
        }

    }
}
