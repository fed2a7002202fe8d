/*
 * Process-wide list of BaseActivity screens held in a Stack and created lazily by a synchronized
 * getInstance. The instance is bound to the current MyApplication and replaced when that object
 * changes. add and remove change the same Stack that all three getters return, so callers see and
 * can change its live contents.
 */
package manager;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.activity.BaseActivity;

import java.util.Stack;

/**
 * The open screens of the process, oldest first. Screens add themselves on create and remove
 * themselves on destroy; the getters hand out the live stack.
 */
public class ActivityStack {
    private static ActivityStack instance;
    private final Stack<BaseActivity> activities = new Stack<BaseActivity>();
    /** The application whose screens these are; a new one (the process restarted) starts an empty stack. */
    private final MyApplication application;

    private ActivityStack(MyApplication application) {
        this.application = application;
    }

    public static synchronized ActivityStack getInstance() {
        // Compares by identity: a different MyApplication object gets a new, empty stack, and the
        // old instance is dropped.
        if (instance == null || instance.application != MyApplication.getInstance()) {
            instance = new ActivityStack(MyApplication.getInstance());
        }
        return instance;
    }

    public void add(BaseActivity activity) {
        // Duplicates are not checked: adding the same activity twice keeps two entries, and each
        // remove drops only the first.
        activities.add(activity);
    }

    public void remove(BaseActivity activity) {
        activities.remove(activity);
    }

    public Stack<BaseActivity> getActivities() {
        return activities;
    }

    public Stack<BaseActivity> getStack() {
        return activities;
    }

    public Stack<BaseActivity> getActivityStack() {
        return activities;
    }
}
