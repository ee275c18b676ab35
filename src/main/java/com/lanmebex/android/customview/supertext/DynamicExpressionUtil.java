/*
 * Builds the paged model of dynamic expressions shown by the face picker. getFileText reads
 * expression kinds from files, and parseData turns each kind's "id,character" entries into modules
 * with png and gif paths. It then splits each kind's modules into pages of eight. A single lazily
 * created instance holds both public lists, which other views read after getFileText has run.
 */
package com.lanmebex.android.customview.supertext;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.lanmebex.android.model.ExpressionKind;
import com.lanmebex.android.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicExpressionUtil {
    private static DynamicExpressionUtil mFaceConversionUtil;
    /**
     * 一个表情页的行数和列数
     */
    private final int PAGE_ROW=2;
    private final int PAGE_COLUMN=4;

    public List<ExpressionKind> expressionKindList;
    /**
     * Nesting is kind, then page, then modules on that page, in the order of expressionKindList.
     */
    public List<List<List<ExpressionModule>>> expressionModuleList;

    /**
     * 表情大小
     */
    private  int expressionSize;

    private  int screenWidth;

    private Context mContext;

    private DynamicExpressionUtil(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        screenWidth=dm.widthPixels;
        // Scales 80 px at 1080 px width with integer division, e.g. 720 px wide gives 53.
        expressionSize=dm.widthPixels*80/1080;
        this.mContext = context;
    }

    public static DynamicExpressionUtil getInstace(Context context) {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new DynamicExpressionUtil(context);
        }
        return mFaceConversionUtil;
    }

    /**
     * A null list leaves the previous result untouched; otherwise the result is rebuilt from
     * scratch.
     */
    public void parseData(List<ExpressionKind> list){
        if(list!=null){
            expressionModuleList=new ArrayList<List<List<ExpressionModule>>>();

            try {
                for(ExpressionKind  kind:list){
                    List<ExpressionModule> exListPerKind=new ArrayList<ExpressionModule>();
                    int numPerPage=PAGE_ROW*PAGE_COLUMN;
                    for(String index:kind.index){
                        // info[0] becomes the id and file stem, and info[1] the character; an
                        // entry with no comma throws here.
                        String[] info=index.split(",");
                        ExpressionModule expressionModule=new ExpressionModule();

                        expressionModule.setId(kind.name +"/"+ info[0]);
                        expressionModule.setCharacter(info[1]);
                        //png和gif在文件中的位置
                        expressionModule.setFileName(kind.rootPath+"/"+ info[0]+".png");
                        expressionModule.setGifFileName(kind.rootPath+"/"+ info[0]+".gif");

                        exListPerKind.add(expressionModule);
                    }

                    // Ceiling of entries over eight, e.g. 19 entries give 3 pages holding 8, 8 and
                    // 3.
                    int P=(int)Math.ceil((exListPerKind.size()*1.0f)/(numPerPage));
                    List<List<ExpressionModule>> exListPerPages=new ArrayList<List<ExpressionModule>>();
                    for(int i=0;i<P;i++){
                        List<ExpressionModule> e=getData(exListPerKind,numPerPage,i);
                        exListPerPages.add(e);
                    }

                    expressionModuleList.add(exListPerPages);

                }
            } catch (Exception e) {
                // An exception stops parsing, leaving only the kinds finished before it in
                // expressionModuleList.
                e.printStackTrace();
            }

        }
    }

    /**
     * 每一页的表情
     * @param i 是第几页
     */
    private List<ExpressionModule> getData(List<ExpressionModule> exList,int pmul,int i){
        // For page i, takes the slice from i*pmul, clamped at the end, e.g. page 2 of 19 items
        // with pmul 8 spans 16 to 19.
        int startIndex=i*pmul;
        int endIndex=startIndex+pmul;


        if(endIndex>exList.size()){
            endIndex= exList.size();
        }
        List<ExpressionModule> list=new ArrayList<ExpressionModule>();
        list.addAll(exList.subList(startIndex, endIndex));
        return list;
    }

    /**
     * Must run before any view reads expressionKindList or expressionModuleList, which stay null
     * until then.
     */
    public void getFileText(){


        expressionKindList = FileUtils.getDynaExpression(mContext); //解析文件获取部分的表情ID

        parseData(expressionKindList);
    }

}
