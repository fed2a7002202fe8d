/*
 * Turns each RankItem into a board row showing the title and top three names. The whole row is
 * wired to open that board's screen, with extras taken from the item.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.bookcity.RankActivity;
import com.ralbelio.bsread.activity.bookcity.RankWbfyActivity;

import rank.RankItem;

import java.util.List;

/**
 * Rows of the rank index (ZDRankActivity): a board's title and its first three places. A tap opens
 * the board: 完本榜 (wbfy) as the single list of RankWbfyActivity, 土豪榜 (th, readers, not books)
 * and the other boards as RankActivity's week/month/year tabs; the board's category id and index
 * go on as feat/sfea.
 */
public class RankAdapter extends ItemsAdapter<RankItem> {
    public RankAdapter(Context context, List<RankItem> items) {
        super(context, items);
    }

    public void setItems(List<RankItem> items) {
        replace(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rank_board, parent, false);
        }
        // Final so the click listener below can capture this position's item. Each bind sets a new
        // listener, so a recycled row opens the board it currently shows.
        final RankItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_rank_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_top1)).setText(item.getTopFirst());
        ((TextView) convertView.findViewById(R.id.tv_top2)).setText(item.getTopSecond());
        ((TextView) convertView.findViewById(R.id.tv_top3)).setText(item.getTopThird());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The constant comes first in equals, so a null rank key takes the RankActivity
                // branch instead of throwing.
                if ("wbfy".equals(item.getRankKey())) {
                    intent = new Intent(context, RankWbfyActivity.class);
                    // This branch sends a fixed rank_class_type of "1" and no feat or sfea extras.
                    intent.putExtra("rank_class_type", "1");
                } else {
                    intent = new Intent(context, RankActivity.class);
                    // Only the key "th" gets class type "2"; every other key, null included, gets
                    // "1".
                    intent.putExtra("rank_class_type", "th".equals(item.getRankKey()) ? "2" : "1");
                    intent.putExtra("feat", item.getCategoryId());
                    intent.putExtra("sfea", item.getRankIndex());
                }
                // Title and type are added after both branches, so either screen receives the
                // board's title and its raw rank key.
                intent.putExtra("title", item.getTitle());
                intent.putExtra("type", item.getRankKey());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
