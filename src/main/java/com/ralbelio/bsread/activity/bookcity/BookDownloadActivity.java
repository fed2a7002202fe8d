/*
 * Lets the user pick chapters of one book, see the total price against the local balance, pay for
 * them and start a background download. On start it fetches the downloadable chapter list, caches
 * it in BookDatabase, splits it into groups of 20 and shows them in an expandable list. The list's
 * adapter and the click handlers all edit the same two things: the checked flags on groups and
 * chapters, and the selectedChapters set. After each change, updateSelectionUi recomputes the
 * count, the price, the button state and the needRecharge flag that the download button reads.
 * Pressing download posts the selected ids to the pay endpoint, deducts the charge from vouchers
 * first and then from coins, and starts DownloadBookService; DownloadProgressReceiver turns the
 * download broadcasts into button text.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import model.ChapterItem;

import model.ChapterGroup;

import security.SignUtil;

import cj.BookDatabase;

import api.ApiResponse;

import util.LoginManager;
import util.NonceGenerator;
import util.ResponseFormatter;

import toast.ToastUtil;

import cn.BalanceStore;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.personal.GhostPayActivity;
import com.ralbelio.bsread.service.DownloadBookService;

import dd.Logger;
import util.NetworkUtil;

import network.PostRequest;
import network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量下载页面
 */
public class BookDownloadActivity extends BaseActivity {

    //章节分组list
    private List<ChapterGroup> chapterGroups = new ArrayList<>();
    //保存每条分组中的章节信息
    private List<List<ChapterItem>> chapterChildren = new ArrayList<>();
    //标题栏
    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;
    private TextView checkAllButton;
    //listView列表
    private ExpandableListView chapterListView;
    //下载按钮
    private Button downloadButton;
    /**
     * Holds the activity itself so the anonymous listeners and the adapter can inflate views and
     * read resources through one field.
     */
    private Context context = this;
    //已经选章节长度
    private TextView selectedCountText;
    //总价
    private TextView priceText;
    //用户秘币 代金卷
    private String bi, vouchers;
    /**
     * Local balance storage: read in initData for bi and vouchers, and written after a balance
     * refresh and after each successful payment, so the stored values follow the local deductions.
     */
    private BalanceStore balanceStore;
    private TextView balanceText;
    private ChapterAdapter chapterAdapter;
    private String bookId,bookTitle;
    /**
     * Chapters currently ticked. It is created in initData only when a book id exists. Child
     * clicks, the group boxes, select all, deselect all and child row rendering all keep it
     * matched to each item's checked flag. Adding a chapter that is already present leaves the
     * size unchanged, so the count shown cannot double up.
     */
    private Set<ChapterItem> selectedChapters;
    /**
     * Registered in initData for the download broadcast action and unregistered in onDestroy.
     */
    private DownloadProgressReceiver downloadReceiver = new DownloadProgressReceiver();
    private IntentFilter receiverFilter = new IntentFilter();
    //进度下载条
    private ProgressBar progressBar;
    /**
     * Last byte counts taken from a "loading" broadcast; they are used only to compute the
     * percentage on the button.
     */
    private int downloadedLength, totalLength;
    /**
     * True from the moment a pay request is sent until its response or error arrives. The download
     * handler refuses to send a second pay request while it is set.
     */
    private boolean isRequesting = false;
    //缺少秘币 是否需要充值
    private boolean needRecharge = false;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_book_download);
    }

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        // The screen opens without a login check. Requests that need a session start the login
        // flow instead when the server answers with code 1006.
        return false;
    }

    @Override
    protected void bindViews() {
        // Finds every view that initData, the listeners and the adapter use later, so it must have
        // run before any of them touch these fields.
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleText = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        checkAllButton = (TextView) findViewById(R.id.navigation_checkAll);
        chapterListView = (ExpandableListView) findViewById(R.id.expandlist_chapterList);
        downloadButton = (Button) findViewById(R.id.bt_download);
        selectedCountText = (TextView) findViewById(R.id.tv_selectorChapterList);
        priceText = (TextView) findViewById(R.id.tv_selectorChapterPrime);
        balanceText = (TextView) findViewById(R.id.tv_biAndVouchers);
        progressBar = (ProgressBar) findViewById(R.id.downloadFile_pb);
        nightMaskView = findViewById(R.id.custom_night_mask);

    }

    /**
     * Installs, for the calling thread, a StrictMode policy that detects every violation type and
     * only logs it. Being static, it can be called without an instance of this screen.
     */
    public static void enableStrictModeLogging() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
    }

    @Override
    protected void initData() {
        // With no "bid" extra the method returns right after setting up the title bar. In that
        // case balanceStore, selectedChapters and the receiver registration are all skipped.
        initTitleBar();
        final Intent intent = getIntent();
        bookId = intent.getStringExtra("bid");
        bookTitle = intent.getStringExtra("title");
        if(bookId == null) return;
        balanceStore = new BalanceStore(context);
        selectedChapters = new HashSet<>();

        // The loading indicator is hidden again by either listener in loadChapterList.
        showLoading();

        //加载章节数据
        loadChapterList(bookId);

        //已选中多少章
        Spannable selected = new SpannableString(String.format(getString(R.string.hasChecked), 0));
        // Colours one character at index 3 of the formatted count text, which is the width of the
        // starting count "0". updateSelectionUi later widens the span end by the number of digits
        // in the count.
        int highlightColor = ContextCompat.getColor(context, R.color.orange);
        selected.setSpan(new ForegroundColorSpan(highlightColor), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectedCountText.setText(selected);

        //总价
        Spannable price = new SpannableString(String.format(getString(R.string.price), String.valueOf(0)));
        // The price span covers indices 3 to 5 of the formatted zero price.
        price.setSpan(new ForegroundColorSpan(highlightColor), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(price);

        //获取本地余额
        bi = balanceStore.getBi();
        vouchers = balanceStore.getVouchers();
        // Both values come from local storage, not the server. updateSelectionUi and the pay
        // listener later parse them with Integer.parseInt, so they must hold whole-number text.
        balanceText.setText(String.format(getString(R.string.balance), bi, vouchers));
        // The button starts grey with the "select chapters" prompt and stays that way until
        // updateSelectionUi sees a selection.
        downloadButton.setText("请选择下载章节");
        downloadButton.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500));
        // Registration happens only when a book id was present, which is why onDestroy wraps
        // unregistering in a try.
        receiverFilter.addAction("com.zhangyou.downloadChapterComplete");
        registerReceiver(downloadReceiver,receiverFilter);
    }

    //title data init
    private void initTitleBar() {
        // The more button ends up GONE, because the second visibility call overrides the first;
        // the select-all toggle is shown in the title bar instead.
        moreButton.setVisibility(View.INVISIBLE);
        titleText.setText("批量下载");
        moreButton.setVisibility(View.GONE);
        checkAllButton.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, which is the case when the intent had no "bid". The catch lets
            // destruction finish anyway.
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onSessionExpired() {
        // After the base class handles the expired session, the balance is fetched again from the
        // server.
        super.onSessionExpired();
        refreshBalance();
    }

    /**
     * Sends a signed request: a fresh nonce goes in "verify" and its signature in "key", together
     * with uid and token. On success, every returned balance field is copied into BalanceStore,
     * the application config is reloaded from the store and the balance line is redrawn. Code 1006
     * starts login; other failures and network errors show a toast.
     */
    public void refreshBalance(){

        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        String uid = MyApplication.getInstance().getUid();

        Map<String, String> params2 = new HashMap<>();
        params2.put("verify", verify);
        params2.put("key", key);
        params2.put("uid", uid);
        params2.put("token", MyApplication.getInstance().getToken());

        //日志中不输出token
        Map<String, String> loggedParams = new HashMap<>(params2);
        // Only the logged copy loses the token, so it stays out of debug logs; the request itself
        // still sends it.
        loggedParams.remove("token");
        Logger.debug(logTag, loggedParams.toString());
        final PostRequest user_balance_refresh = new PostRequest(1,
                "https://api.reader.example/p/member_money_refresh.php", params2, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                ApiResponse apiResp = new ApiResponse(response);
                hideLoading();
                if (apiResp.isSuccess()) {
                    JSONObject jsonObject = apiResp.getData();
                    bi = jsonObject.optString("bi");
                    vouchers = jsonObject.optString("vouchers");
                    //刷新本地数据
                    balanceStore.setBi(bi);
                    // Only redpack is converted through NonceGenerator.toAmount before storing;
                    // the other fields are stored as the raw response text.
                    balanceStore.setRedpack(NonceGenerator.toAmount(jsonObject.optString("redpack")));
                    balanceStore.setVotes(jsonObject.optString("votes"));
                    balanceStore.setMon(jsonObject.optString("mon"));
                    balanceStore.setMonEt(jsonObject.optString("mon_et"));
                    balanceStore.setVersion(jsonObject.optString("v"));
                    //保存到内存
                    MyApplication.getInstance().setAppConfig(balanceStore.loadAppConfig());
                    balanceStore.setVouchers(vouchers);
                    balanceText.setText(String.format(getString(R.string.balance), bi, vouchers));
                } else {
                    // Code 1006 is handled by starting the login flow instead of showing the
                    // server message.
                    if (apiResp.getCode() == 1006) {
                        LoginManager.getInstance().login(BookDownloadActivity.this);
                    } else {
                        ToastUtil.show(MyApplication.getInstance(), apiResp.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtil.show(MyApplication.getInstance(), R.string.network_error);
            }
        });
        // The request is only queued here; the balance line changes later, when a listener runs.
        RequestManager.getInstance(context).add(user_balance_refresh);
    }


    /**
     * Wires the back, list, select-all and download handlers. The child click and select-all
     * handlers work through chapterAdapter, which exists only after loadChapterList has succeeded.
     */
    @Override
    protected void initWidgets() {
        //事件处理
        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //listview展开
        chapterListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        //分组的点击事件
        chapterListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets ExpandableListView do its own expand or collapse when a
                // group row is tapped.
                return false;
            }
        });

        //章节的点击事件
        chapterListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Flips the tapped chapter's checked flag and adds it to or removes it from
                // selectedChapters to match.
                ChapterItem data = chapterChildren.get(groupPosition).get(childPosition);
                if (!data.isChecked()) {
                    data.setChecked(true);
                    selectedChapters.add(data);
                } else {
                    data.setChecked(false);
                    if (selectedChapters.contains(data)) {

                    }
                    selectedChapters.remove(data);
                }
                //判断是否全选改变checkbox
                if (selectedChapters.containsAll(chapterChildren.get(groupPosition))) {
                    chapterGroups.get(groupPosition).setChecked(true);
                } else {
                    chapterGroups.get(groupPosition).setChecked(false);
                }
                // Totals are recomputed first, then the rows are rebound so the checkboxes show
                // the new flags.
                updateSelectionUi();
                chapterAdapter.notifyDataSetChanged();
                // Returning false lets the list also handle the tap as a normal child click.
                return false;
            }
        });


        //全选 / 全不选
        checkAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current text decides the action: "全选" selects everything and swaps
                // the label, "全不选" clears everything and swaps it back. Any other label makes the
                // click do nothing.
                if (checkAllButton.getText().equals("全选")) {
                    //调用adapter里面的全选方法或者全不选
                    chapterAdapter.selectAll();
                    checkAllButton.setText("全不选");
                } else if (checkAllButton.getText().equals("全不选")) {
                    chapterAdapter.deselectAll();
                    checkAllButton.setText("全选");
                }
            }
        });

        //下载按钮的事件
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes before the selection check, so without a connection only
                // the network toast appears.
                if(!NetworkUtil.isConnected(BookDownloadActivity.this)){
                    ToastUtil.show(MyApplication.getInstance(),"无法连接网络");
                    return;
                }
                // An empty selection shows a prompt and sends no request.
                if (selectedChapters == null || selectedChapters.size() == 0) {
                    ToastUtil.show(MyApplication.getInstance(), "请选择下载章节");
                } else {
                    //把选择的章节 构成一个string 类型
                    String cids = "";
                    // Joins the ids in HashSet iteration order, which is not chapter order. For
                    // ids 101 and 102 the loop builds "101,102,", and the trailing comma is then
                    // cut to give "101,102".
                    for (Iterator iterator = selectedChapters.iterator(); iterator.hasNext(); ) {
                        ChapterItem data = (ChapterItem) iterator.next();
                        cids = cids.concat(data.getId()).concat(",");
                    }
                    if (cids.endsWith(",")) {
                        cids = cids.substring(0, cids.length() - 1);
                    }
                    //秘币不足 -> 跳转充值
                    if (needRecharge) {
                        // needRecharge was set by the latest updateSelectionUi call. When it is
                        // set, the press opens the recharge screen and no pay request is sent.
                        Intent it = new Intent(BookDownloadActivity.this, GhostPayActivity.class);
                        startActivity(it);
                    } else {
                        // A download already running, according to app-wide state, blocks a new
                        // one. Otherwise the label changes to "下载中...." before the isRequesting
                        // check below.
                        if (!MyApplication.getInstance().isDownloading()) {
                            downloadButton.setText("下载中....");
                        } else {
                            ToastUtil.show(MyApplication.getInstance(), "正在下载,请稍后");
                            return;
                        }
                        if (!isRequesting) {
                            isRequesting = true;
                            // The pay request and the full chapter-list caching start together;
                            // neither waits for the other.
                            payAndDownload(bookId, cids);
                            //把章节列表加入缓存到数据库
                            cacheChapterList(bookId);
                        } else {
                            ToastUtil.show(MyApplication.getInstance(), "正在获取下载地址,请稍后");
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Posts a signed request with the book id, source "2" and the comma-separated chapter ids in
     * "aid". On success the "bi" value of the response is treated as the amount charged and
     * deducted locally, then the download service starts with the returned link. On failure the
     * button is restored by updateSelectionUi. Both listeners clear isRequesting.
     */
    private void payAndDownload(final String bookId, String aids) {
        Map<String, String> params = new HashMap<String, String>();
        final String verify = String.valueOf(NonceGenerator.generate());
        params.put("key", SignUtil.sign(verify));
        params.put("verify", verify);
        params.put("uid", MyApplication.getInstance().getUid());
        params.put("token", MyApplication.getInstance().getToken());
        params.put("bid", bookId);
        params.put("source", "2");
        params.put("aid", aids);

        //日志中不输出token
        Map<String, String> loggedParams = new HashMap<String, String>(params);
        loggedParams.remove("token");
        Logger.error(logTag,"批量下载的参数" + loggedParams.toString());
        final PostRequest downloadChapterRequest = new PostRequest(1,
                "https://api.reader.example/p/member_download_pay.php",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        ApiResponse apiResp = new ApiResponse(response);
                        Logger.error(logTag, response);
                        if (apiResp.isSuccess()) {
                            JSONObject jsonObject = apiResp.getData();
                            String downloadUrl = jsonObject.optString("download_link");
                            //刷新秘币卷显示 用户支付
                            int difference = jsonObject.optInt("bi");
                            // Vouchers are spent first. A charge of 30 with vouchers 50 leaves
                            // vouchers at 20 and coins unchanged. A charge of 80 with vouchers 50
                            // gives a shortfall of 30, so vouchers become 0 and coins drop by 30.
                            // A charge equal to the vouchers takes the else branch with a
                            // shortfall of 0.
                            if (difference < Integer.parseInt(vouchers)) {
                                vouchers = String.valueOf(Integer.parseInt(vouchers) - difference);
                            } else {
                                int shortfall = difference - Integer.parseInt(vouchers);
                                vouchers = "0";
                                bi = String.valueOf(Integer.parseInt(bi) - shortfall);
                            }

                            // The shown and stored balances come from this local arithmetic and
                            // are not fetched again from the server.
                            balanceText.setText(String.format(getString(R.string.balance), bi, vouchers));
                            balanceStore.setBi(bi);
                            balanceStore.setVouchers(vouchers);
                            //开启下载服务
                            startDownloadService(downloadUrl,bookId,bookTitle);
                        } else {
                            // The server message is shown, and updateSelectionUi replaces the
                            // "downloading" label with the normal button state.
                            ToastUtil.show(MyApplication.getInstance(), apiResp.getMessage());
                            updateSelectionUi();
                        }
                        // Cleared only after the response has been handled, so a later press can
                        // send a new pay request.
                        isRequesting = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Cleared on network errors too; otherwise the download button would keep refusing
                // new requests.
                isRequesting = false;
                ToastUtil.show(MyApplication.getInstance(), R.string.network_error);
                updateSelectionUi();
            }
        });
        RequestManager.getInstance(this).add(downloadChapterRequest);
    }

    /**
     * Passes the link, the book id and the name as extras. Results are read by
     * DownloadProgressReceiver from broadcasts with the action registered in initData.
     */
    private void startDownloadService(String downloadLinkUrl,String bookId,String bookName){
        Intent intent = new Intent(this,DownloadBookService.class);
        intent.putExtra("downloadLinkUrl",downloadLinkUrl);
        intent.putExtra("bookId",bookId);
        intent.putExtra("bookName",bookName);
        //直接启动服务
        startService(intent);
    }

    /**
     * Fetches the chapters the user may download and saves the data object, wrapped in a
     * one-element array, to BookDatabase. It then builds the groups and their child lists and
     * installs a new ChapterAdapter. Because it appends to chapterGroups and chapterChildren, it
     * expects them to start empty, as they do on the single call from initData.
     */
    private void loadChapterList(final String bookId) {
        Map<String, String> params = new HashMap<String, String>();
        String verify = String.valueOf(NonceGenerator.generate());
        params.put("key", SignUtil.sign(verify));
        params.put("verify", verify);
        params.put("uid", MyApplication.getInstance().getUid());
        params.put("token", MyApplication.getInstance().getToken());
        params.put("bid", bookId);

        //日志中不输出token
        Map<String, String> loggedParams = new HashMap<String, String>(params);
        loggedParams.remove("token");
        Logger.debug(logTag, "获取可以下载的章节列表" + loggedParams.toString());
        final PostRequest downloadListRequest = new PostRequest(1,
                "https://api.reader.example/p/member_download_list.php",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ApiResponse apiResp = new ApiResponse(response);
                        Logger.debug(logTag, ResponseFormatter.format(response));
                        hideLoading();
                        if (apiResp.isSuccess()) {
                            final JSONObject jsonObject = apiResp.getData();
                            JSONArray cacheJsonarray = new JSONArray().put(jsonObject);   // data is one volume: its chapter_list
                            //存到数据库当中
                            BookDatabase.getInstance().saveChapters(context, bookId, cacheJsonarray);

                            jsonObject.optString("chapter_total");
                            jsonObject.optString("chapter_num");
                            jsonObject.optString("chapter_bi");
                            //数据分组
                            JSONArray jsonArray = null;
                            // When "chapter_list" is missing, the exception is printed and
                            // jsonArray stays null when passed to parseList.
                            try {
                                jsonArray = jsonObject.getJSONArray("chapter_list");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            List<ChapterItem> chapterItems = ChapterItem.parseList(jsonArray);

                            //每20章为一组
                            for (int i = 0; i < chapterItems.size(); i = i + 20) {
                                // One group starts at every 20th index. For example, 45 chapters
                                // give i = 0, 20 and 40, so three groups titled 第1章--第20章,
                                // 第21章--第40章 and 第41章--第60章. The upper number in the title is
                                // always i + 20, even when the last group is shorter. An empty
                                // list produces no groups.
                                ChapterGroup chapterGroup = new ChapterGroup();
                                chapterGroup.setChecked(false);
                                chapterGroup.setTitle("第" + String.valueOf(i + 1) + "章--第" + String.valueOf(i + 20) + "章");
                                chapterGroups.add(chapterGroup);
                            }

                            Logger.debug(logTag, chapterItems.toString());
                            // Group i takes indices i*20 to i*20+19, stopping at the end of the
                            // list. With 45 chapters the third group gets indices 40 to 44, five
                            // items. The group list and the child list end up the same length,
                            // which selectAll and deselectAll rely on when they index
                            // chapterGroups by child-list position.
                            for (int i = 0; i < chapterGroups.size(); i++) {
                                List list = new ArrayList();
                                for (int j = 0; j <= 19 && j < chapterItems.size() && i * 20 + j < chapterItems.size(); j++) {
                                    list.add(chapterItems.get(i * 20 + j));
                                }
                                chapterChildren.add(list);
                            }

                            //数据展示
                            chapterAdapter = new ChapterAdapter();
                            // The adapter exists only after a successful load; until then
                            // chapterAdapter is null.
                            chapterListView.setAdapter(chapterAdapter);
                        } else {
                            // Code 1006 starts the login flow; other failures show the server
                            // message.
                            if (apiResp.getCode() == 1006) {
                                LoginManager.getInstance().login(BookDownloadActivity.this);
                            } else {
                                ToastUtil.show(MyApplication.getInstance(), apiResp.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtil.show(MyApplication.getInstance(), R.string.network_error);
            }
        });
        RequestManager.getInstance(this).add(downloadListRequest);
    }

    //每次数据更新过后 更新结算ui
    private void updateSelectionUi() {
        //已选章节xx
        Spannable selected = new SpannableString(String.format(getString(R.string.hasChecked), selectedChapters.size()));
        // Rebuilds everything the summary shows from selectedChapters: the count text, the total
        // price, the button's label, colour and clickability, and needRecharge. It runs after each
        // selection change, after pay failures, after a failed download broadcast and each time a
        // child row is drawn.
        int highlightColor = ContextCompat.getColor(context, R.color.orange);
        // The span end grows with the digit count; for example, 12 selected chapters colour
        // indices 3 to 5.
        selected.setSpan(new ForegroundColorSpan(highlightColor), 3, 3 + String.valueOf(selectedChapters.size()).length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        selectedCountText.setText(selected);

        //书币总计

        int sumBi = 0;
        // Each selected chapter's price text is parsed as an integer and added up; chapters priced
        // 10, 10 and 0 give 20.
        for (ChapterItem cz : selectedChapters) {
            sumBi += Integer.parseInt(cz.getPrice());
        }

        //每次刷新价格显示
        Spannable price = new SpannableString(String.format(getString(R.string.price), String.valueOf(sumBi)));
        price.setSpan(new ForegroundColorSpan(highlightColor), 3, 3 + String.valueOf(sumBi).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(price);

        //没有选择章节状态
        if (selectedChapters != null && selectedChapters.size() == 0) {
            // There are three states. With nothing selected the button is grey, unclickable and
            // shows the prompt. With a priced selection the total is compared with the balance.
            // With a zero total the button offers a free download. needRecharge keeps its last
            // value in the empty state.
            downloadButton.setClickable(false);
            downloadButton.setText("请选择下载章节");
            downloadButton.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500));
        } else if (selectedChapters != null && selectedChapters.size() != 0 && sumBi != 0) {
            //下载按钮
            downloadButton.setClickable(true);
            // Coins and vouchers count together. With 30 coins and 20 vouchers, a total of 45 fits
            // within 50 and the button shows 下载. A total of 60 switches to the recharge label and
            // sets needRecharge.
            if (sumBi <= Integer.parseInt(bi) + Integer.parseInt(vouchers)) {
                downloadButton.setText("下载");
                needRecharge = false;
                downloadButton.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color_dark));
            } else {
                downloadButton.setText("余额不足，充值并购买");
                needRecharge = true;
                downloadButton.setBackgroundColor(ContextCompat.getColor(this, R.color.orange));
            }
        } else if (selectedChapters != null && selectedChapters.size() != 0 && sumBi == 0) {
            // A zero total clears needRecharge, so the next press goes straight to payAndDownload.
            needRecharge = false;
            downloadButton.setText("免费下载");
            downloadButton.setClickable(true);
            downloadButton.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color_dark));
        }
    }

    /**
     * One holder type serves both row kinds. Group rows fill groupTitle and groupCheckBox; child
     * rows fill chapterTitle, chapterPrice and chapterCheckBox. The holder is stored in the row's
     * tag so recycled rows skip the view lookups.
     */
    private class ViewHolder {
        TextView groupTitle;
        TextView chapterTitle;
        TextView chapterPrice;
        CheckBox groupCheckBox, chapterCheckBox;

    }


    /*
         二级列表长度适配器
              */
    private class ChapterAdapter extends BaseExpandableListAdapter {


        //设置全选
        public void selectAll() {
            // Marks every group and every chapter as checked and adds every chapter to
            // selectedChapters, then recomputes the totals and rebinds the rows. The second loop
            // sets the group flags again while walking the child lists.
            if (chapterGroups != null && chapterGroups.size() > 0) {
                for (int i = 0; i < chapterGroups.size(); i++) { //遍历组数据 设置组状态
                    chapterGroups.get(i).setChecked(true);
                }
            }

            if (chapterChildren != null && selectedChapters != null && chapterChildren.size() > 0) {
                for (int i = 0; i < chapterChildren.size(); i++) {  //遍历子数据
                    chapterGroups.get(i).setChecked(true); //点击全选 所有的组也会选中状态
                    for (ChapterItem chapterItem : chapterChildren.get(i)) {
                        chapterItem.setChecked(true);
                        selectedChapters.add(chapterItem);
                    }
                }
            }
            updateSelectionUi();
            notifyDataSetChanged();
        }

        //设置全不选
        public void deselectAll() {
            // The mirror of selectAll: clears every group and chapter flag, removes each chapter
            // from selectedChapters, then recomputes the totals and rebinds.
            if (chapterGroups != null && chapterGroups.size() > 0) {
                for (int i = 0; i < chapterGroups.size(); i++) { //遍历组数据 设置组状态
                    chapterGroups.get(i).setChecked(false);
                }
            }

            if (chapterChildren != null && selectedChapters != null && chapterChildren.size() > 0) {
                for (int i = 0; i < chapterChildren.size(); i++) {  //遍历子数据
                    chapterGroups.get(i).setChecked(false); //点击全不选 所有的组也会取消选中
                    for (ChapterItem chapterItem : chapterChildren.get(i)) {
                        chapterItem.setChecked(false);
                        selectedChapters.remove(chapterItem);
                    }
                }
            }
            updateSelectionUi();
            notifyDataSetChanged();
        }


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            //返回指定位置的子数据
            return chapterChildren.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are their positions within the group, so they are unique only inside one
            // group.
            return childPosition;
        }


        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean
                isLastChild,
                                 View convertView, final ViewGroup parent) {


            //存放数据
            ViewHolder holder;
            // A row is inflated only when none is recycled, and its holder is kept in the tag for
            // reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.listview_bookdownload_item, null);
                holder.chapterTitle = (TextView) convertView.findViewById(R.id.id_text);
                holder.chapterCheckBox = (CheckBox) convertView.findViewById(R.id.id_checkbox);
                holder.chapterPrice = (TextView) convertView.findViewById(R.id.id_text_bi);
                convertView.setTag(holder);
            } else {
                //重用已有的视图 重用
                holder = (ViewHolder) convertView.getTag();
            }

            final ChapterItem data = chapterChildren.get(groupPosition).get(childPosition);
            holder.chapterTitle.setText(data.getTitle());
            // Only a paid value of "1" adds the 已支付 suffix; a null or any other value shows the
            // plain price.
            if (data.getPaid() != null && data.getPaid().equals("1")) {
                holder.chapterPrice.setText(data.getPrice().concat("书币(已支付)"));
            } else {
                holder.chapterPrice.setText(data.getPrice().concat("书币"));
            }
            // Drawing a row also syncs selectedChapters with the item's flag, so the set follows
            // the flags even for rows changed in bulk. updateSelectionUi then runs once for every
            // child row drawn.
            if (!data.isChecked()) {
//              改变状态
                holder.chapterCheckBox.setChecked(false);
                if (selectedChapters.contains(data)) {

                }
                selectedChapters.remove(data);
            } else {
                holder.chapterCheckBox.setChecked(true);
                selectedChapters.add(data);
            }
            updateSelectionUi();
            return convertView;

        }


        @Override
        public int getChildrenCount(int groupPosition) {
            //返回指定组中子元素的数量
            return chapterChildren.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            //返回指定位置的组数据
            return chapterGroups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            //返回组的数量
            return chapterGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            //返回指定组ID的编号
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View
                convertView, ViewGroup parent) {
            // Reuses the tagged holder for recycled rows, then sets the title and the checkbox
            // from the group's stored flag.
            final ViewHolder holder;
            if (convertView == null) {
                //初始化视图
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.listview__bookdownload_group_item, null);
                holder.groupTitle = (TextView) convertView.findViewById(R.id.id_group_text);
                holder.groupCheckBox = (CheckBox) convertView.findViewById(R.id.id_group_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //设置标题数据
            holder.groupTitle.setText(chapterGroups.get(groupPosition).getTitle());

            // The flag is captured when the row is bound. The checkbox handler decides from this
            // captured value, and its notifyDataSetChanged call rebinds the row, so the next click
            // sees the new state.
            final Boolean checked = chapterGroups.get(groupPosition).isChecked();
            if (!checked) {

                holder.groupCheckBox.setChecked(false);
            } else {
                holder.groupCheckBox.setChecked(true);
            }
//组标题的点击事件
            holder.groupTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isExpanded is also captured at bind time. Tapping the title expands a
                    // collapsed group or collapses an expanded one, and the list then redraws the
                    // row with the new state.
                    if (!isExpanded) {

                        chapterListView.expandGroup(groupPosition);
                    } else {

                        chapterListView.collapseGroup(groupPosition);
                    }

                }
            });

            //组多选框的点击事件


            holder.groupCheckBox.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // v is the checkbox itself, so findViewById with its own id returns
                            // that same box.
                            CheckBox box = (CheckBox) v.findViewById(R.id.id_group_checkbox);

                            if (!isExpanded) {  //未展开的状态
                            }

                            // Ticking the group box checks every chapter in the group and adds it
                            // to the set; unticking does the reverse. A full group adds or removes
                            // 20 chapters.
                            if (!checked) {

                                //当前组未被选中的状态
                                box.setChecked(true);  //组状态选中
                                //设置组中项目多有的选中状态
                                chapterGroups.get(groupPosition).setChecked(true);

                                for (ChapterItem chapterItem : chapterChildren.get(groupPosition)) {
                                    chapterItem.setChecked(true);
                                    selectedChapters.add(chapterItem);
                                }

                            } else {

                                //当前组被选中的状态
                                box.setChecked(false);
                                //设置组中项目多有的选中状态
                                chapterGroups.get(groupPosition).setChecked(false);
                                for (ChapterItem chapterItem : chapterChildren.get(groupPosition)) {
                                    chapterItem.setChecked(false);
                                    if (selectedChapters.contains(chapterItem)) {

                                    }
                                    selectedChapters.remove(chapterItem);
                                }
                            }
                            updateSelectionUi();
                            //刷新列表
                            notifyDataSetChanged();

                        }
                    });
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Returning true lets child taps reach the OnChildClickListener set in initWidgets.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            //特定组中的指定子位置是否可选
            return true;
        }
    }



    /**
     * Turns download broadcasts into button text. A result of "ok" shows completion, "loading"
     * shows a percentage, and any other result shows a failure toast and restores the button
     * through updateSelectionUi.
     */
    class DownloadProgressReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the views are bound are ignored.
            if(downloadButton== null) return;
            if("com.zhangyou.downloadChapterComplete".equals(intent.getAction())){
                if(intent.getStringExtra("download_result").equals("ok")) {
                    downloadButton.setText("下载完成");
                }else if (intent.getStringExtra("download_result").equals("loading")){
                    downloadedLength = intent.getIntExtra("downloadLength", 0);
                    // Missing extras default to 0 downloaded and 1 total, and the text changes
                    // only when both are non-zero. For example, 512 of 2048 bytes gives
                    // 512*100/2048 = 25, shown as "下载25% "; the integer division truncates.
                    totalLength = intent.getIntExtra("filelength",1);
                    if (downloadedLength != 0 && totalLength != 0) {
                        downloadButton.setText("下载" + String.valueOf(downloadedLength * 100 / totalLength) + "% ");
                    }
                }else{
                    ToastUtil.show(MyApplication.getInstance(), "下载失败");
                    updateSelectionUi();
                }
            }
        }
    }

    /**
     * Posts the book id with a signed nonce, but without uid or token, to the chapter-list
     * endpoint and saves the returned array to BookDatabase for this book. It runs alongside
     * payAndDownload. A null or empty id sends nothing. Storage exceptions are printed and
     * skipped, and network errors are only logged, so a failure here never blocks the download.
     */
    private void cacheChapterList(final String bookId) {
        final String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        if (!TextUtils.isEmpty(bookId)) {
            final Map<String, String> params = new HashMap<String, String>();
            params.put("key", key);
            params.put("verify", verify);
            params.put("bid", bookId);

            PostRequest request = new PostRequest(1,
                    "https://api.reader.example/chapter_list.php", params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Logger.debug(logTag, "------获取到的章节列表-------" + ResponseFormatter.format(response));

                            ApiResponse apiResp = new ApiResponse(response);
                            if (apiResp.isSuccess()) {
                                // The response data is saved in array form under the same book id
                                // that loadChapterList used for its one-element array.
                                final JSONArray cacheJsonarray = apiResp.getDataArray();
                                try {
                                    BookDatabase.getInstance().saveChapters(context, bookId, cacheJsonarray);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.debug(logTag, "onError: " + error);
                }
            });
            RequestManager.getInstance(this).add(request);
        }
    }
}
