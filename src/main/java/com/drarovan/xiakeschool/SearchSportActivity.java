/*
 * Lets the user type a keyword and pick at most one activity tag, then opens
 * SearchSportDetailActivity with both. The tag buttons are built in code from biaoqianarr and laid
 * out three to a horizontal row. Clicking a tag clears every button's highlight, highlights the
 * clicked one and stores its text in typestr. The search button passes typestr, the trimmed
 * keyword and an empty lastid to the detail screen. onResume clears the keyword, the tag highlight
 * and typestr each time the screen is shown.
 */
package com.drarovan.xiakeschool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.UrlVO;

import java.util.ArrayList;

public class SearchSportActivity extends BaseActivity {

    private LayoutInflater inflater;
    private RelativeLayout titlebar;
    private TextView bartitleTxt;
    private Button barleftbtn, barrightbtn;
    private ImageView wifiimg;

    private RelativeLayout searchtitlebar, searchback, searchwriteback;
    private EditText searchkeyTxt;
    private LinearLayout searchtypecontent;
    private Button searchbtn, childBtn;
    /**
     * Tag labels in display order. setData copies them into searchtypelist, and each label becomes
     * one button whose tag is its index here.
     */
    private String[] biaoqianarr = {"电影", "轰趴", "聚餐", "旅游", "泡吧", "培训",
            "棋牌", "生日宴", "演出", "运动", "桌游", "K歌", "其他"};
    private ArrayList<String> searchtypelist;

    /**
     * Buttons waiting to be placed in the current row. The list is emptied each time a row is
     * added to searchtypecontent.
     */
    private ArrayList<Button> childBtns = new ArrayList<Button>();
    /**
     * Every tag button, indexed by position. The index stored in a button's tag finds it again
     * here, and clearbtn resets them all through this list.
     */
    private ArrayList<Button> childselectBtns = new ArrayList<Button>();
    /**
     * Count of buttons in the row being filled. A row is closed when the count reaches a multiple
     * of three, and the count then goes back to 0.
     */
    private int totoalBtns = 0;
    /**
     * The selected tag text. It stays "" when no tag is picked, and is cleared in onResume
     * together with the buttons.
     */
    private String typestr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the keyboard on entry so the keyword can be typed at once.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.activity_search_sport);
        MyApplication.getInstance().addActivity(this);

        inflater = LayoutInflater.from(this);

        setTitle();
        setUI();

        barleftbtn.setOnClickListener(new backclick());
        searchbtn.setOnClickListener(new searchbtnclick());
    }

    private void setTitle() {
        titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar,
                null);
        searchtitlebar = (RelativeLayout) findViewById(R.id.searchtitlebar);
        searchtitlebar.addView(titlebar);

        bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
        barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
        barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
        wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);

        // Only the back button is used. The right button stays invisible in the title bar.
        barrightbtn.setVisibility(View.INVISIBLE);
        if (!StaticData.hasxiawifi) {
            wifiimg.setImageBitmap(StaticData
                    .readBitMap(this, R.drawable.wifiimg));
        } else {
            wifiimg.setImageBitmap(StaticData
                    .readBitMap(this, R.drawable.wifion));
        }

        barleftbtn.setBackgroundResource(R.drawable.back_btn);

        StaticData.buttonnowscale(barleftbtn, 88, 120);
        StaticData.buttonnowscale(barrightbtn, 88, 106);
        StaticData.imageviewnowscale(wifiimg, 88, 45);
        StaticData.relativeLayoutnowscale(searchtitlebar, 88, 0);
        bartitleTxt.setText("搜索");
    }

    private void setUI() {
        searchback = (RelativeLayout) findViewById(R.id.searchback);
        searchwriteback = (RelativeLayout) findViewById(R.id.searchwriteback);
        searchkeyTxt = (EditText) findViewById(R.id.searchkeyTxt);
        searchtypecontent = (LinearLayout) findViewById(R.id.searchtypecontent);
        searchbtn = (Button) findViewById(R.id.searchbtn);

        StaticData.relativeLayoutnowscale(searchback, 88, 0);
        StaticData.relativeLayoutnowscale(searchwriteback, 49, 710);
        StaticData.buttonnowscale(searchbtn, 76, 645);

        // setData must run first, because initcheckbtn builds one button per entry of
        // searchtypelist.
        setData();
        initcheckbtn();
    }

    private void initcheckbtn() {
        // Both lists are emptied and replaced and the old rows are removed, so a repeated call
        // rebuilds the buttons instead of adding more.
        if (childselectBtns != null) {
            childselectBtns.clear();
        }

        childselectBtns = new ArrayList<Button>();

        if (childBtns != null) {
            childBtns.clear();
        }

        childBtns = new ArrayList<Button>();

        searchtypecontent.removeAllViews();

        // Shared by every row: full width, with side margins and a bottom gap scaled by
        // StaticData.nowscale. For example, 50 becomes 75 px when nowscale is 1.5.
        LinearLayout.LayoutParams imgll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imgll.setMargins((int) (50 * StaticData.nowscale), 0,
                (int) (50 * StaticData.nowscale),
                (int) (44 * StaticData.nowscale));

        for (int i = 0; i < searchtypelist.size(); i++) {
            String item = searchtypelist.get(i).toString();
            LinearLayout.LayoutParams imgll1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            StaticData.layoutParamsScale(imgll1, 70, 183);

            totoalBtns += 1;

            // The right-margin scale comes from the shared value "nowscarle", which must parse as
            // a float. With 1.5 the gap is (int)(50 * 1.5) = 75.
            imgll1.setMargins(
                    0,
                    0,
                    (int) (50 * Float.valueOf(UrlVO.getShareData("nowscarle",
                            this))), 0);

            childBtn = (Button) inflater.inflate(R.layout.searchtype_style,
                    null);
            childBtn.setText(item);
            childBtn.setTypeface(StaticData.getTypeface());
            // The tag is the index into childselectBtns that the click listener uses.
            childBtn.setTag(i);
            childBtn.setLayoutParams(imgll1);

            childBtns.add(childBtn);
            childselectBtns.add(childBtn);
            // Example: with 13 tags a row is closed after the 3rd, 6th, 9th and 12th button. The
            // 13th is left in childBtns for the block after the loop.
            if (totoalBtns % 3 == 0) {
                LinearLayout horizLL = new LinearLayout(this);
                horizLL.setOrientation(LinearLayout.HORIZONTAL);
                horizLL.setLayoutParams(imgll);

                for (Button item1 : childBtns) {
                    horizLL.addView(item1);
                }
                searchtypecontent.addView(horizLL);
                childBtns.clear();
                totoalBtns = 0;
            }

            // The listener may be attached after the button is already in a row. Either way it
            // acts on the same button object.
            childBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hides the keyboard and moves focus to the title bar, so the keyword box
                    // stops editing when a tag is picked.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView()
                                .getWindowToken(), 0);
                    }
                    searchtitlebar.requestFocus();

                    // Clearing every highlight first keeps at most one tag selected. Clicking the
                    // selected tag again leaves it selected.
                    clearbtn();

                    int t = Integer.valueOf(v.getTag().toString());
                    childselectBtns.get(t).setSelected(true);
                    childselectBtns.get(t).setBackgroundResource(
                            R.drawable.searchtypebtnselect);
                    typestr = childselectBtns.get(t).getText().toString()
                            .trim();
                }
            });
        }

        // Places the leftover buttons (one, with 13 tags) in a final shorter row and resets the
        // counter for the next rebuild.
        if (!childBtns.isEmpty()) {
            LinearLayout horizLL = new LinearLayout(this);
            horizLL.setOrientation(LinearLayout.HORIZONTAL);
            horizLL.setLayoutParams(imgll);

            for (Button item1 : childBtns) {
                horizLL.addView(item1);
            }
            searchtypecontent.addView(horizLL);
            childBtns.clear();
            totoalBtns = 0;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // This also runs on first start, right after onCreate, when no tag is highlighted yet.
        clearbtn();
        // Coming back to this screen clears the keyword and the highlighted tags, and with them
        // the previous typestr.
        searchkeyTxt.setText("");
        typestr = "";

    }

    /**
     * Resets every button to the unselected state and background, not just the selected one.
     */
    private void clearbtn() {
        for (int i = 0; i < childselectBtns.size(); i++) {
            childselectBtns.get(i).setSelected(false);
            childselectBtns.get(i).setBackgroundResource(R.drawable.searchtypebtn);
        }
    }

    private void setData() {
        // The list is rebuilt from biaoqianarr on each call, so it holds exactly those labels in
        // order.
        if (searchtypelist != null) {
            searchtypelist.clear();
        }

        searchtypelist = new ArrayList<String>();

        for (int i = 0; i < biaoqianarr.length; i++) {
            searchtypelist.add(biaoqianarr[i]);
        }
    }

    private class backclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }

    }

    private class searchbtnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(SearchSportActivity.this,
                    SearchSportDetailActivity.class);
            // Both type and key may be empty strings, so having no tag or no keyword still opens
            // the detail screen. lastid is always sent empty.
            i.putExtra("type", typestr);
            i.putExtra("key", searchkeyTxt.getText().toString().trim());
            i.putExtra("lastid", "");
            startActivity(i);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key finishes the activity on its down event, and every other key keeps the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // The views and button lists are cleared and nulled before the content is swapped for an
        // empty layout.
        searchtitlebar.removeAllViews();
        searchtitlebar = null;
        searchback = null;
        searchwriteback = null;
        searchkeyTxt = null;
        searchtypecontent = null;
        searchbtn = null;

        if (childselectBtns != null) {
            childselectBtns.clear();
            childselectBtns = null;
        }

        if (childBtns != null) {
            childBtns.clear();
            childBtns = null;
        }
        setContentView(R.layout.view_null);

        System.gc();
        super.onDestroy();
    }

}
