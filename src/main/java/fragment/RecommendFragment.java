/*
 * Shows the featured-books list. ServerListFragment sends the signed request and fills the list;
 * this class supplies the endpoint, adds "pr" only for a pull to refresh, and turns the reply's
 * data array into book rows whose tap opens the book's page.
 */
package fragment;

import java.util.List;
import java.util.Map;

import api.ApiResponse;

/** The recommend tab: the featured books from the server; a tap opens the book's page. */
public class RecommendFragment extends ServerListFragment {
    /**
     * Read by putParams when load() builds the next request, so "" leaves "pr" out of it.
     */
    private String pr = "";

    public static RecommendFragment newInstance() {
        return new RecommendFragment();
    }

    /** Loads the list again; pr "1" for a pull to refresh, "" for a first load or a retry. */
    public void refresh(String pr) {
        this.pr = pr;
        // Before onCreateView there is no list yet, so the value is only stored; the load() that
        // onCreateView makes will send it.
        if (listView != null) {
            load();
        }
    }

    @Override
    protected String url() {
        return "https://apa.reader.example/channel/featured.php";
    }

    @Override
    protected void putParams(Map<String, String> params) {
        if ("1".equals(pr)) {
            params.put("pr", pr);
        }
    }

    @Override
    protected List<Row> parse(ApiResponse response) throws Exception {
        return bookRows(response.getDataArray());
    }
}
