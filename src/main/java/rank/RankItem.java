/*
 * Holds one board of the rank index as plain mutable strings filled through setters. Every field
 * is null until it is set, and nothing here checks or parses the values.
 */
package rank;

/**
 * One board of the rank index (ZDRankActivity): its key (the leaderboard.php type), title, the
 * first three places, and the feat/sfea values its ranking screen passes on to the book detail.
 */
public class RankItem {
    /**
     * The entries for places one, two and three, each null until its setter is called.
     */
    private String topFirst;
    private String topSecond;
    private String topThird;
    private String rankKey;
    private String title;
    /**
     * Stored and returned unchanged, with no default, so an unset value reaches the screen that
     * reads it as null.
     */
    private String categoryId;
    private String rankIndex;

    public String getTopFirst() {
        return topFirst;
    }

    public void setTopFirst(String topFirst) {
        this.topFirst = topFirst;
    }

    public String getTopSecond() {
        return topSecond;
    }

    public void setTopSecond(String topSecond) {
        this.topSecond = topSecond;
    }

    public String getTopThird() {
        return topThird;
    }

    public void setTopThird(String topThird) {
        this.topThird = topThird;
    }

    public String getRankKey() {
        return rankKey;
    }

    public void setRankKey(String rankKey) {
        this.rankKey = rankKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getRankIndex() {
        return rankIndex;
    }

    public void setRankIndex(String rankIndex) {
        this.rankIndex = rankIndex;
    }
}
