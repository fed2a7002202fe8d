/*
 * Static factories build new lists from fixed text in code on every call; nothing is cached or
 * shared, so callers may change what they receive. The order of the add calls is the order the
 * rows come out in.
 */
package common;

import android.content.Context;

import cf.MonthlyPlan;
import cf.PrivilegeItem;

import entity.PaymentRule;

import com.ralbelio.bsread.bean.personal.RechargeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The lists the app has built in: the fan value rules, the monthly plan's plans, privileges and
 * rules, the recharge amounts and the help page's questions.
 */
public final class BuiltInLists {
    /**
     * The class only holds static factories, so it cannot be instantiated.
     */
    private BuiltInLists() {
    }

    /** The rows of 粉丝值说明: each {title, text}. */
    public static List<String[]> getFansIntroList() {
        // The rows come out in the order they are added here, fan value first and ranking last.
        List<String[]> list = new ArrayList<>();
        list.add(new String[]{"什么是粉丝值", "粉丝值表示读者对一本书的支持程度，在该书的粉丝榜上排名。"});
        list.add(new String[]{"打赏", "打赏1书币增加1点粉丝值。"});
        list.add(new String[]{"订阅", "订阅VIP章节，花费1书币增加1点粉丝值。"});
        list.add(new String[]{"推荐票", "投1张推荐票增加10点粉丝值。"});
        list.add(new String[]{"排行", "粉丝榜分周榜、月榜和总榜，按粉丝值从高到低排列。"});
        return list;
    }
    /** The monthly plans shown before monthly_amt.php answers (a new mutable list each call); the plan id is the price in yuan. */
    public static List<MonthlyPlan> getPlans() {
        List<MonthlyPlan> list = new ArrayList<>();
        // The plans come out in this order, shortest first; the list holds three plans.
        list.add(new MonthlyPlan("15", "包月1个月", "0", "1", 1));
        list.add(new MonthlyPlan("45", "包月3个月", "1", "3", 2));
        list.add(new MonthlyPlan("90", "包月6个月", "2", "6", 3));
        return list;
    }

    /** The privileges of the monthly plan. */
    public static List<PrivilegeItem> getPrivileges() {
        List<PrivilegeItem> list = new ArrayList<>();
        // The privileges come out in the order they are added.
        list.add(new PrivilegeItem("包月书库免费读", "包月期间，包月书库中的全部作品免费阅读。"));
        list.add(new PrivilegeItem("新书抢先看", "包月书库每周上新，包月用户第一时间阅读。"));
        list.add(new PrivilegeItem("到期自动结束", "包月按开通时长计算，到期自动结束，无需取消。"));
        return list;
    }

    /** The recharge amounts shown before recharge_amt.php answers (a new mutable list each call). */
    public static List<RechargeItem> getDefaultRechargeItems() {
        List<RechargeItem> list = new ArrayList<>();
        // The amounts come out in this order, smallest first; the list holds four items.
        list.add(new RechargeItem(1, 10, "", 0));
        list.add(new RechargeItem(2, 30, "", 300));
        list.add(new RechargeItem(3, 50, "", 800));
        list.add(new RechargeItem(4, 100, "", 2000));
        return list;
    }
    /** The rules of the monthly plan (包月规则). */
    public static List<PaymentRule> getMonthPaymentRules() {
        List<PaymentRule> list = new ArrayList<>();
        // The rules come out in the order they are added.
        list.add(new PaymentRule("什么是包月", "开通包月后，在包月期间可免费阅读包月书库中的全部作品。"));
        list.add(new PaymentRule("如何开通", "在开通包月页选择时长，用书币支付；书币不足时可先充值。"));
        list.add(new PaymentRule("包月时长", "包月从开通之日起按月计算，续费顺延；到期自动结束，不能提前关闭。"));
        list.add(new PaymentRule("包月范围", "包月仅限包月书库中的作品，书库之外的付费章节仍需单独购买。"));
        return list;
    }

    /** The questions of the help page, {question, answer}, one list for each group of R.array.help_title, in its order. */
    public static List<List<String[]>> getHelpItems(Context context) {
        // The groups are added in the order coins, check-in, reading, and that order has to stay
        // the same as the entries of R.array.help_title.
        List<List<String[]>> groups = new ArrayList<>();
        List<String[]> coins = new ArrayList<>();
        coins.add(new String[]{"书币是什么？", "书币用于购买付费章节、打赏作品和开通包月，1元可充值100书币。"});
        coins.add(new String[]{"充值后书币没有到账怎么办？", "支付成功后书币一般即时到账，请在“我的书币”页点刷新；仍未到账请通过“联系我们”找客服。"});
        groups.add(coins);
        List<String[]> checkin = new ArrayList<>();
        checkin.add(new String[]{"每日签到有什么奖励？", "每天签到可获得10书券，连续签到满7天当天可获得30书券。"});
        checkin.add(new String[]{"书券怎么用？", "书券可以代替书币购买付费章节，过期后不能再用。"});
        groups.add(checkin);
        List<String[]> reading = new ArrayList<>();
        reading.add(new String[]{"已购买的章节还要再付费吗？", "不用。购买过的章节可以在“购买记录”中查看，重复阅读不再扣费。"});
        reading.add(new String[]{"如何下载整本书？", "在书籍详情页点“下载”，选择要下载的章节，付费章节需先购买。"});
        groups.add(reading);
        return groups;
    }
}
