/*
 * A mutable holder for one cell of the recharge grid, built through the constructor or the setters
 * rather than parsed from JSON. All amounts are ints.
 */
package com.ralbelio.bsread.bean.personal;

/** One recharge amount of the recharge grid: money in yuan, a label and the bonus coins it brings. */
public class RechargeItem {
    private int id;
    private int money;
    private String label;
    /**
     * Kept apart from money; nothing here adds the two together.
     */
    private int bonus;

    /**
     * Leaves id, money and bonus at 0 and label at null until the setters run.
     */
    public RechargeItem() {
    }

    public RechargeItem(int id, int money, String label, int bonus) {
        this.id = id;
        this.money = money;
        this.label = label;
        this.bonus = bonus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }
}
