/* Stand-in for the rvhelper library (not served): an adapter that tells the group of each position. */
package cn.langwazi.rvhelper.decoration;

public interface StickyAdapter {
    /** null where no group header belongs */
    Sticky getSticky(int position);
}
