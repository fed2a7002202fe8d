/*
 * Fills item_book_comment rows from CommentDetail. The label shows only for a highlighted comment
 * that has a non-empty label. The text is either the comment content parsed with emotion images
 * or, when getMoney is non-empty, a reward line. Time, like count and reply count fill the rest,
 * and one EmotionHelper built per adapter serves every row's parse.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import model.CommentDetail;
import util.CommentTextParser;
import util.EmotionHelper;

import java.util.List;

/** Rows of book comments: avatar, name, text with emotions, time, likes and replies; a reward shows its amount. */
public class CommentAdapter extends ItemsAdapter<CommentDetail> {
    private final EmotionHelper emotionHelper;

    public CommentAdapter(Context context, List<CommentDetail> items) {
        super(context, items);
        // Created once here rather than per row, since getView runs on every bind.
        this.emotionHelper = new EmotionHelper(context);
    }

    public void setData(List<CommentDetail> items) {
        replace(items);
    }

    public void updateData(List<CommentDetail> items) {
        setData(items);
    }

    @Override
    public CommentDetail getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_book_comment, parent, false);
        }
        CommentDetail comment = items.get(position);
        TextView label = (TextView) convertView.findViewById(R.id.tv_comment_label);
        // Visibility is set on every bind, so a recycled row does not keep the label of an earlier
        // highlighted comment.
        label.setVisibility(comment.isHighlighted() && !TextUtils.isEmpty(comment.getLabel()) ? View.VISIBLE : View.GONE);
        label.setText(comment.getLabel());
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_comment_avatar);
        // The avatar goes through the cover loader, so an empty avatar URL shows the book
        // placeholder.
        BookCells.cover(context, avatar, comment.getCoverUrl());
        ((TextView) convertView.findViewById(R.id.tv_comment_name)).setText(comment.getUserName());
        TextView content = (TextView) convertView.findViewById(R.id.tv_comment_content);
        // A reward replaces the text: money "50" shows 打赏 50书币, whatever the content says.
        if (TextUtils.isEmpty(comment.getMoney())) {
            content.setText(CommentTextParser.parse(comment.getContent(), context, emotionHelper));
        } else {
            content.setText("打赏 " + comment.getMoney() + "书币");
        }
        ((TextView) convertView.findViewById(R.id.tv_comment_time)).setText(DateUtils.formatDateTime(context,
                comment.getCreateTime() * DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
        ((TextView) convertView.findViewById(R.id.tv_comment_nice)).setText(String.valueOf(comment.getNiceCount()));
        ((TextView) convertView.findViewById(R.id.tv_comment_reply)).setText(String.valueOf(comment.getReplyCount()));
        return convertView;
    }
}
