package app.logging;

import android.util.SparseBooleanArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ErrorLogger {


    /**
     * A {@link Tree} that does nothing.
     */
    public static class NoOpTree implements Tree {
        @Override
        public void debug(String message, Object... args) {
        }

        @Override
        public void info(String message, Object... args) {
        }

        @Override
        public void warn(String message, Object... args) {
        }

    }


    public interface TaggedTree extends Tree {
        /** Set (or override) the tag to be used in log messages. */
        void setTag(String tag);
    }

    /**
     * Trees are only ever added, never removed, so the indices recorded in taggedTrees stay valid.
     */
    static final List<Tree> trees = new CopyOnWriteArrayList<Tree>();
    // Indices in 'trees' of the planted tagged trees.
    static final SparseBooleanArray taggedTrees = new SparseBooleanArray();


    /** A {@link Tree} that delegates to all planted trees in the {@link #trees} list. */
    private static final Tree broadcastTree = new Tree() {
        @Override public void debug(String message, Object... args) {
            final List<Tree> _trees = trees;
            // Size is read once, so a tree planted during the loop does not get this message.
            for (int _i = 0, size = _trees.size(); _i < size; _i++) {
                _trees.get(_i).debug(message, args);
            }
        }

        @Override public void info(String message, Object... args) {
            final List<Tree> _trees = trees;
            for (int _i = 0, size = _trees.size(); _i < size; _i++) {
                _trees.get(_i).info(message, args);
            }
        }

        @Override public void warn(String message, Object... args) {

            final List<Tree> _trees = trees;
            for (int _i = 0, size = _trees.size(); _i < size; _i++) {
                _trees.get(_i).warn(message, args);
            }
        }

    };

    /** Log a debug message with optional format args.  */
    public static void debug(String message, Object... args) {
        broadcastTree.debug(message, args);
    }



    /** Log an info message with optional format args. */
    public static void info(String message, Object... args) {
        broadcastTree.info(message, args);
    }


    /** Log a warning message with optional format args. */
    public static void warn(String message, Object... args) {
        broadcastTree.warn(message, args);
    }



    /**
     * Sets the tag on all planted tagged trees and returns a tree that logs to all planted trees.
     */
    public static Tree tag(String tag) {
        // Tags persist on the shared tagged trees for all later calls, because the returned tree
        // is the same broadcastTree.
        for (int i = 0, count = taggedTrees.size(); i < count; i++) {
            // The key is the tree's index in trees, recorded when it was planted.
            TaggedTree tree = (TaggedTree) trees.get(taggedTrees.keyAt(i));
            tree.setTag(tag);
        }
        return broadcastTree;
    }


    /** Add a new logging tree. */
    public static void plant(Tree tree) {
        if (tree == null) {
            throw new NullPointerException("tree == null");
        }
        // Planting the broadcast tree would make it call itself endlessly.
        if (tree == broadcastTree) {
            throw new IllegalArgumentException("Cannot plant Timber into itself.");
        }

        if (tree instanceof TaggedTree) {
            // Must run before the add, so that trees.size() equals the index the tree is about to
            // take.
            taggedTrees.append(trees.size(), true);
        }
        trees.add(tree);
    }



    /** A facade for handling logging calls. Install instances via {@link #plant}. */
    public interface Tree {

        /** Log a debug message with optional format args.  */
        void debug(String message, Object... args);

        /** Log an info message with optional format args.  */
        void info(String message, Object... args);

        /** Log a warning message with optional format args.  */
        void warn(String message, Object... args);


    }
}
