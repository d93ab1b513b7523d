/* Stand-in for the rvhelper library (not served): one page of a paged list. */
package cn.langwazi.rvhelper.adapter;

import java.util.List;

public class PageData<T> {
    /** null when the page failed */
    public List<T> datasets;
    /** 1 for the first page, 0 when the page failed */
    public int currentPage;
    public int totalPage;
}
