/* Stand-in for the rvhelper library (not served): an item that belongs to a group with a header. */
package cn.langwazi.rvhelper.decoration;

public interface Sticky {
    /** Items with the same tag next to each other share one header. */
    String getGroupTag();
}
