/*
 * Runs the bookshelf edit mode for a grid of books passed in by the caller. The adapter reports
 * each selection change through the BookSelectListener callbacks, which keep selectedBooks and the
 * delete-count label in step. Deleting opens a confirm dialog. On confirm, logged-in users go
 * through deleteBooks, which sends only the unchecked books' ids to the server, while logged-out
 * users get the same split handled locally through BookDatabase. After each deletion the shelf
 * list, the selection and the adapter are reset together, and the complete view, the cancel view
 * and the back key all return the current shelf list under list_bookshelf with RESULT_OK.
 */
package com.ralbelio.bsread.activity.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import adapter.BookManageAdapter;

import bean.BookItem;

import listener.BookSelectListener;

import cj.BookDatabase;

import util.NonceGenerator;

import toast.ToastUtil;

import security.SignUtil;

import api.ApiResponse;

import util.LoginManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import dd.Logger;

import network.PostRequest;
import network.RequestManager;

import dialog.DialogFactory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBookManageActivity extends BaseActivity implements View.OnClickListener, BookSelectListener {

    private TextView completeText;
    private TextView checkAllText;
    private GridView bookGrid;
    private BookManageAdapter adapter;
    private TextView cancelText;
    private TextView deleteCountText; // 删除
    private Dialog confirmDialog;
    private Button cancelButton;
    private Button confirmButton;
    private TextView dialogTitleText;
    /**
     * Holds each selected book once. It changes only through the listener callbacks and the clear
     * calls after a deletion.
     */
    private List<BookItem> selectedBooks;  // 已经选择的书籍
    /**
     * The list received under list_bookshelf. Deletions remove books from it, and the same list is
     * sent back as the result.
     */
    private ArrayList<BookItem> bookShelfList;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_book_manage);
    }

    @Override
    protected void bindViews() {
        completeText = (TextView) findViewById(R.id.navigation_complete);
        checkAllText = (TextView) findViewById(R.id.navigation_checkAll);
        bookGrid = (GridView) findViewById(R.id.myBook_grid);
        cancelText = (TextView) findViewById(R.id.cancel_tv);
        deleteCountText = (TextView) findViewById(R.id.deleteCount_tv);

        // The confirm dialog reuses this layout, and its title text is replaced with the book
        // count before each show.
        View dialogView = LayoutInflater.from(MyBookManageActivity.this).inflate(R.layout.dialog_login_out_confirm, null);
        cancelButton = (Button) dialogView.findViewById(R.id.cancel);
        confirmButton = (Button) dialogView.findViewById(R.id.confirm);
        dialogTitleText = (TextView) dialogView.findViewById(R.id.title_text);
        confirmDialog = DialogFactory.create(MyBookManageActivity.this, dialogView, DialogFactory.DialogPosition.CENTER);

        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {

        bookShelfList = new ArrayList<>();
        selectedBooks = new ArrayList<>();
        if (getIntent() != null) {
            // Replaces the empty list made above with the caller's list, and the adapter is built
            // on that same list object.
            bookShelfList = (ArrayList<BookItem>) getIntent().getSerializableExtra("list_bookshelf");
            adapter = new BookManageAdapter(this, bookShelfList, this);
            bookGrid.setAdapter(adapter);
        }
    }

    @Override
    protected void initWidgets() {
        completeText.setOnClickListener(this);
        checkAllText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        deleteCountText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_complete:
            // Complete and cancel behave the same: both return the shelf list as it now stands,
            // after any deletions, with RESULT_OK.
            case R.id.cancel_tv:
                Intent resultIntent = new Intent();
                resultIntent.putExtra("list_bookshelf", bookShelfList);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
                break;
            case R.id.navigation_checkAll:
                String deselectAllLabel = "全不选";
                String selectAllLabel = "全选";
                // The label itself is the toggle state: 全选 selects every book and switches the
                // label to 全不选, and 全不选 clears the selection and switches it back.
                if (checkAllText.getText().equals(selectAllLabel)) {
                    // selectedBooks in this class is updated only by the listener callbacks, so
                    // the delete count after select-all depends on the adapter invoking them.
                    adapter.setSelectedBooks(bookShelfList);
                    adapter.selectAll();
                    adapter.notifyDataSetChanged();
                    checkAllText.setText(deselectAllLabel);
                } else if (checkAllText.getText().equals(deselectAllLabel)) {
                    adapter.setSelectedBooks(new ArrayList<BookItem>());
                    adapter.deselectAll();
                    adapter.notifyDataSetChanged();
                    checkAllText.setText(selectAllLabel);
                }
                break;
            case R.id.deleteCount_tv:
                // With nothing selected, the tap does nothing and no dialog opens.
                if (selectedBooks.size() != 0) {
                    String desc = "您确定要删除所选的 ";
                    // For three selected books, the title reads 您确定要删除所选的 3 本书籍吗？.
                    desc += selectedBooks.size();
                    desc += " 本书籍吗？";
                    dialogTitleText.setText(desc);
                    confirmDialog.show();
                }
                break;
            case R.id.cancel:
                confirmDialog.dismiss();
                break;
            case R.id.confirm:
                // 确认删除书籍
                confirmDialog.dismiss();
                // The progress dialog is dismissed on every branch below, either directly or in
                // the deleteBooks listeners.
                showDialog("正在删除，请稍后...");

                // When isLoggedIn() is true, deletion goes through deleteBooks, which may call the
                // server. Otherwise everything is done locally in this branch.
                if (MyApplication.getInstance().isLoggedIn()) {
                    // The cast holds because initData creates selectedBooks as an ArrayList.
                    deleteBooks((ArrayList<BookItem>) selectedBooks);
                } else {
                    ArrayList<BookItem> uncheckedBooks = new ArrayList<>();
                    ArrayList<BookItem> checkedBooks = new ArrayList<>();
                    // Books whose isChecked() is true go to checkedBooks and are passed to
                    // BookDatabase.deleteBooks(..., true, ...). The rest go to uncheckedBooks.
                    for (int i = 0; i < selectedBooks.size(); i++) {
                        if (selectedBooks.get(i).isChecked()) {
                            checkedBooks.add(selectedBooks.get(i));
                        } else {
                            uncheckedBooks.add(selectedBooks.get(i));
                        }
                    }
                    // When every selected book is checked, all of them go through deleteBooks and
                    // are removed from the shelf list.
                    if (uncheckedBooks.size() == 0) {
                        BookDatabase.getInstance().deleteBooks(checkedBooks, true, context);
                        for (int r = 0; r < selectedBooks.size(); r++) {
                            // List.remove matches by equals and drops the first equal entry for
                            // each selected book.
                            bookShelfList.remove(selectedBooks.get(r));
                        }
                        selectedBooks.clear();
                        checkedBooks.clear();
                        // The adapter gets a fresh empty selection list and the trimmed shelf
                        // list, then redraws.
                        adapter.setSelectedBooks(new ArrayList<BookItem>());
                        adapter.updateData(bookShelfList);
                        adapter.notifyDataSetChanged();
                        dismissDialog();
                    } else {
                        // Otherwise the checked books go to deleteBooks and leave the shelf list, and
                        // each unchecked book is removed from the shelf list and through removeBook.
                        BookDatabase.getInstance().deleteBooks(checkedBooks, true, context);
                        bookShelfList.removeAll(checkedBooks);
                        for (int m = 0; m < uncheckedBooks.size(); m++) {
                            bookShelfList.remove(uncheckedBooks.get(m));
                            BookDatabase.getInstance().removeBook(context, uncheckedBooks.get(m));
                        }
                        selectedBooks.clear();
                        checkedBooks.clear();
                        uncheckedBooks.clear();
                        adapter.setSelectedBooks(new ArrayList<BookItem>());
                        adapter.updateData(bookShelfList);
                        adapter.notifyDataSetChanged();
                        dismissDialog();
                    }
                }
                break;
        }
    }


    /**
     * The parameter shadows the field. The split loop reads the parameter and later removals read
     * this.selectedBooks, but onClick passes the field itself, so both name one list.
     */
    private void deleteBooks(ArrayList<BookItem> selectedBooks) {

        ArrayList<BookItem> uncheckedBooks = new ArrayList<>();
        ArrayList<BookItem> checkedBooks = new ArrayList<>();

        int i = 0;
        for (i = 0; i < selectedBooks.size(); i++) {
            if (selectedBooks.get(i).isChecked()) {
                checkedBooks.add(selectedBooks.get(i));
            } else {
                uncheckedBooks.add(selectedBooks.get(i));
            }
        }
        //判断是否有需要从书架删除的书
        if (uncheckedBooks.size() == 0) {
            // Reached when every selected book is checked. No request is made, and the work is the
            // same local removal as the logged-out path.
            dismissDialog();
            BookDatabase.getInstance().deleteBooks(checkedBooks, true, context);
            for (i = 0; i < this.selectedBooks.size(); i++) {
                bookShelfList.remove(this.selectedBooks.get(i));
            }
            this.selectedBooks.clear();
            checkedBooks.clear();
            adapter.setSelectedBooks(new ArrayList<BookItem>());
            adapter.updateData(bookShelfList);
            adapter.notifyDataSetChanged();
        } else {
            // Builds a comma-separated id list with no trailing comma. For example, ids 12, 34 and
            // 56 give 12,34,56, and a single id gives just that id.
            String deleteBooksIds = "";
            for (i = 0; i < uncheckedBooks.size(); i++) {
                deleteBooksIds += uncheckedBooks.get(i).getId();
                if (i != uncheckedBooks.size() - 1) {
                    deleteBooksIds += ",";
                }
            }
            long nonce = NonceGenerator.generate();
            String verify = String.valueOf(nonce);

            String sign = SignUtil.sign(verify);
            String uid = MyApplication.getInstance().getUid();
            String token = MyApplication.getInstance().getToken();

            Map<String, String> params = new HashMap<>();
            params.put("verify", verify);
            params.put("key", sign);
            params.put("uid", uid);
            params.put("token", token);
            // bids carries only the unchecked books; the checked ones are deleted locally once the
            // server answers ok.
            params.put("bids", deleteBooksIds);

            // 只记录参数名，不记录令牌等参数值
            Logger.debug(logTag, params.keySet().toString());
            PostRequest request = new PostRequest(Request.Method.POST, "https://api.reader-app.example/p/member_bookshelf_del.php",
                    params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The raw response is logged before the dialog closes.
                    Logger.debug(logTag, "--网络连接成功---".concat(response));
                    dismissDialog();
                    ApiResponse apiResp = new ApiResponse(response);
                    if (apiResp.isSuccess()) {
                        JSONObject jsonObject = apiResp.getData();
                        String result = jsonObject.optString("result");
                        // On any result other than ok, the dialog closes and the shelf list and
                        // selection stay as they were.
                        if (result.equals("ok")) {
                            //删除本地数据库
                            for (int m = 0; m < MyBookManageActivity.this.selectedBooks.size(); m++) {
                                // Every selected book, checked or not, leaves the shelf list, and
                                // removeBook runs only for books that isSaved reports.
                                bookShelfList.remove(MyBookManageActivity.this.selectedBooks.get(m));
                                //判断是否在数据库，如果在就删除其中章节
                                if (BookDatabase.getInstance().isSaved(MyBookManageActivity.this.selectedBooks.get(m).getId())) {
                                    BookDatabase.getInstance().removeBook(context, MyBookManageActivity.this.selectedBooks.get(m));
                                }
                            }
                            // checkedBooks is the list split off before the request was sent,
                            // captured by this listener.
                            BookDatabase.getInstance().deleteBooks(checkedBooks, true, context);

                            MyBookManageActivity.this.selectedBooks.clear();
                            adapter.setSelectedBooks(new ArrayList<BookItem>());
                            adapter.updateData(bookShelfList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Code 1006 goes to LoginManager.handleSessionExpired; other failures
                        // toast the server message through the application context.
                        if (apiResp.getCode() == 1006) {
                            LoginManager.getInstance().handleSessionExpired(MyBookManageActivity.this);
                        } else {
                            ToastUtil.show(MyApplication.getInstance(), apiResp.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissDialog();
                    ToastUtil.show(MyApplication.getInstance(), R.string.network_error);
                }
            });
            RequestManager.getInstance(this).add(request);
        }
    }

    @Override
    public void onBookSelected(BookItem selectedBook) {
        // The contains check stops a repeated callback from adding a book twice or changing the
        // count.
        if (!selectedBooks.contains(selectedBook)) {
            selectedBooks.add(selectedBook);
            updateDeleteCount(selectedBooks);
        }
    }

    @Override
    public void onBookDeselected(BookItem unSelectedBook) {
        if (selectedBooks.contains(unSelectedBook)) {
            selectedBooks.remove(unSelectedBook);
            updateDeleteCount(selectedBooks);
        }
    }

    @Override
    public void onSelectionCleared() {
        selectedBooks.clear();
        updateDeleteCount(selectedBooks);
    }

    private void updateDeleteCount(List<BookItem> selectedBooks) {
        // The label shows the count in brackets; for example, two selected books give 删除(2).
        deleteCountText.setText("删除".concat("(").concat(String.valueOf(selectedBooks.size())).concat(")"));
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("list_bookshelf", bookShelfList);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
