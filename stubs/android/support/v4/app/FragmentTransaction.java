// Stand-in for the Android Support Library 27 (support-fragment): android.support.v4.app.FragmentTransaction.
// A list of add/replace/remove operations, run by the FragmentManager when committed and undone
// when its back stack entry is popped.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private static final int OP_ADD = 1;
    private static final int OP_REPLACE = 2;
    private static final int OP_REMOVE = 3;

    private static final class Op {
        final int cmd;
        final Fragment fragment;
        final ArrayList<Fragment> removed = new ArrayList<>();

        Op(int cmd, Fragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }

    private final FragmentManager mManager;
    private final ArrayList<Op> mOps = new ArrayList<>();
    private boolean mAddToBackStack;
    private boolean mCommitted;
    int mIndex = -1;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return doAddOp(0, fragment, tag, OP_ADD);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return doAddOp(containerViewId, fragment, null, OP_ADD);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        if (containerViewId == 0) {
            throw new IllegalArgumentException("Must use non-zero containerViewId");
        }
        return doAddOp(containerViewId, fragment, tag, OP_REPLACE);
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(OP_REMOVE, fragment));
        return this;
    }

    /**
     * The name is ignored here, while the library records it on the back stack entry so it can be
     * read back and popped by name.
     */
    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        return this;
    }

    /**
     * Unlike the library, this stub never throws when the manager's state is already saved, so a
     * commit after onSaveInstanceState goes ahead.
     */
    public int commit() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        mIndex = mAddToBackStack ? mManager.allocIndex() : -1;
        mManager.enqueue(this::run);
        return mIndex;
    }

    public void commitNowAllowingStateLoss() {
        if (mAddToBackStack) {
            throw new IllegalStateException("This transaction is already being added to the back stack");
        }
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        mManager.executePendingTransactions();
        run();
    }

    /**
     * Unlike the library, which throws IllegalStateException on a fragment whose tag or container
     * id differs from the one given, this stub overwrites both without a check.
     */
    private FragmentTransaction doAddOp(int containerViewId, Fragment fragment, String tag, int cmd) {
        if (tag != null) {
            fragment.mTag = tag;
        }
        if (containerViewId != 0) {
            fragment.mContainerId = containerViewId;
            fragment.mFragmentId = containerViewId;
        }
        mOps.add(new Op(cmd, fragment));
        return this;
    }

    private void run() {
        for (Op op : mOps) {
            if (op.cmd == OP_REMOVE) {
                mManager.removeFragment(op.fragment, mAddToBackStack);
                continue;
            }
            if (op.cmd == OP_REPLACE) {
                for (Fragment old : new ArrayList<>(mManager.mAdded)) {
                    if (old != op.fragment && old.mContainerId == op.fragment.mContainerId) {
                        op.removed.add(old);
                        mManager.removeFragment(old, mAddToBackStack);
                    }
                }
                if (op.fragment.mAdded) {
                    continue;
                }
            }
            mManager.addFragment(op.fragment);
        }
        if (mAddToBackStack) {
            mManager.mBackStack.add(this);
        }
    }

    void popFromBackStack() {
        for (int i = mOps.size() - 1; i >= 0; i--) {
            Op op = mOps.get(i);
            if (op.cmd == OP_REMOVE) {
                mManager.addFragment(op.fragment);
                continue;
            }
            mManager.removeFragment(op.fragment, false);
            for (Fragment old : op.removed) {
                mManager.addFragment(old);
            }
        }
    }
}
