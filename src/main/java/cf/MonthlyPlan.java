/*
 * Holds one monthly plan as mutable fields, filled either by the full constructor or by the
 * setters after the empty one. The price is never stored apart from the id: getPrice reads the
 * plan id back.
 */
package cf;

/**
 * One monthly plan. monthly_amt.php names each plan by its price: the plan id is the price in yuan
 * (a plain integer, 1 yuan = 100 book coins), which is what getPrice gives.
 */
public class MonthlyPlan {
    /**
     * This one value is both the plan's id and its price, so changing it through setPlanId changes
     * the price that getPrice gives.
     */
    private String planId;
    private String title;
    /**
     * The bonus and the month count are kept as the strings they were given; nothing here parses
     * or checks them as numbers.
     */
    private String bonusMonths;
    private String monthCount;
    private int type;

    public MonthlyPlan() {
    }

    public MonthlyPlan(String planId, String title, String bonusMonths, String monthCount, int type) {
        this.planId = planId;
        this.title = title;
        this.bonusMonths = bonusMonths;
        this.monthCount = monthCount;
        this.type = type;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    /** The price in yuan: the plan id. */
    public String getPrice() {
        return planId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBonusMonths() {
        return bonusMonths;
    }

    public void setBonusMonths(String bonusMonths) {
        this.bonusMonths = bonusMonths;
    }

    public String getMonthCount() {
        return monthCount;
    }

    public void setMonthCount(String monthCount) {
        this.monthCount = monthCount;
    }

    public void setType(int type) {
        this.type = type;
    }
}
