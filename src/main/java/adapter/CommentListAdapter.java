/*
 * Fills item_comment_reply rows for the replies under one comment. The name line is built in
 * steps: the user name, then a marker when the reply's user id equals authorId, then 回复 and the
 * target name when the reply answers someone. The content is parsed for emotions with one shared
 * EmotionHelper, and the creation time in seconds is formatted as date and time.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.bean.personal.CommentReply;

import util.CommentTextParser;
import util.EmotionHelper;

import java.util.List;

/** The replies under a comment: name (marked when it is the comment's author), whom it answers, text, time. */
public class CommentListAdapter extends ItemsAdapter<CommentReply> {
    private final String authorId;
    private final EmotionHelper emotionHelper;

    public CommentListAdapter(Context context, List<CommentReply> items, String authorId) {
        super(context, items);
        this.authorId = authorId;
        this.emotionHelper = new EmotionHelper(context);
    }

    public void setData(List<CommentReply> items) {
        replace(items);
    }

    @Override
    public CommentReply getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_reply, parent, false);
        }
        CommentReply reply = items.get(position);
        String name = reply.getUserName();
        // A null or empty authorId marks nobody. equals is called on authorId, so a null user id
        // is simply no match.
        if (!TextUtils.isEmpty(authorId) && authorId.equals(reply.getUserId())) {
            name = name + "(楼主)";
        }
        if (!TextUtils.isEmpty(reply.getTargetName())) {
            // A reply by user A, who wrote the comment, to user B gives A(楼主) 回复 B.
            name = name + " 回复 " + reply.getTargetName();
        }
        ((TextView) convertView.findViewById(R.id.tv_reply_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_reply_content)).setText(
                CommentTextParser.parse(reply.getContent(), context, emotionHelper));
        ((TextView) convertView.findViewById(R.id.tv_reply_time)).setText(DateUtils.formatDateTime(context,
                reply.getCreateTime() * DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
        return convertView;
    }
}
