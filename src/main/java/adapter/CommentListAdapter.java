package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.bean.personal.CommentReply;

import util.CommentTextParser;
import util.EmotionHelper;

import java.util.ArrayList;
import java.util.List;

/** The replies under a comment: name (marked when it is the comment's author), whom it answers, text, time. */
public class CommentListAdapter extends BaseAdapter {
    private final Context context;
    private final String authorId;
    private final EmotionHelper emotionHelper;
    private List<CommentReply> items;

    public CommentListAdapter(Context context, List<CommentReply> items, String authorId) {
        this.context = context;
        this.authorId = authorId;
        this.emotionHelper = new EmotionHelper(context);
        this.items = items == null ? new ArrayList<CommentReply>() : items;
    }

    public void setData(List<CommentReply> items) {
        this.items = items == null ? new ArrayList<CommentReply>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CommentReply getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_reply, parent, false);
        }
        CommentReply reply = items.get(position);
        String name = reply.getUserName();
        if (!TextUtils.isEmpty(authorId) && authorId.equals(reply.getUserId())) {
            name = name + "(楼主)";
        }
        if (!TextUtils.isEmpty(reply.getTargetName())) {
            name = name + " 回复 " + reply.getTargetName();
        }
        ((TextView) convertView.findViewById(R.id.tv_reply_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_reply_content)).setText(
                CommentTextParser.parse(reply.getContent(), context, emotionHelper));
        ((TextView) convertView.findViewById(R.id.tv_reply_time)).setText(DateUtils.formatDateTime(context,
                reply.getCreateTime() * 1000L, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
        return convertView;
    }
}
