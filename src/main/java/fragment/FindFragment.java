/*
 * Supplies ServerListFragment with its endpoint and a parser. The parser flattens the server's
 * category groups into one row per category, and each row carries the action that opens that
 * category.
 */
package fragment;

import com.ralbelio.bsread.activity.bookcity.BookFindSubActivity;
import com.ralbelio.bsread.bean.personal.BookClassifyBean;
import com.ralbelio.bsread.bean.personal.BookClassifyListBean;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;

/** The find tab: the categories from the server; a tap opens the category's books (分类发现). */
public class FindFragment extends ServerListFragment {

    public static FindFragment newInstance() {
        return new FindFragment();
    }

    @Override
    protected String url() {
        return "https://api.bookapp.example/class_list.php";
    }

    @Override
    protected List<Row> parse(ApiResponse response) throws Exception {
        List<Row> found = new ArrayList<>();
        for (BookClassifyBean group : BookClassifyBean.fromJsonArray(response.getDataArray())) {
            // Groups with no list are skipped rather than failing the whole parse.
            if (group.getList() == null) {
                continue;
            }
            for (final BookClassifyListBean category : group.getList()) {
                // The label joins the group and category names: group A with category B reads "A ·
                // B".
                found.add(new Row(group.getName() + " · " + category.getName(), new Runnable() {
                    @Override
                    public void run() {
                        BookFindSubActivity.start(getActivity(), category.getId(), category.getName());
                    }
                }));
            }
        }
        return found;
    }
}
