/*
 * Turns page number, rows-per-page and total-row strings into a PagePojo and computes the page
 * count. Missing, non-numeric or non-positive values are replaced with defaults. The static entry
 * points go through one lazily created instance; PagePojo is a non-static inner class, so it can
 * only be created from an enclosing PageUtil. Parse errors are swallowed and leave the defaults in
 * place.
 */
package com.zenbemex.dataprotocol;

import java.util.Map;

public class PageUtil {
    /**
     * These names are copied into each new PagePojo's arg fields, so changing them affects only
     * pojos created afterwards.
     */
    public static String argpageno = "pageno";
    public static String argpagenoall = "pagenoall";
    public static String argpagerows = "pagerows";
    public static String argrowsall = "rowsall";
    private static PageUtil pageUtil;

    public static PageUtil getInstance() {
		if(pageUtil == null) {
			pageUtil = new PageUtil();
		}
		return pageUtil;
	}

	public static PagePojo getPagePojo(String pageno, String pagerows,
                                       String rowsall, Map otherArg) {
		return PageUtil.getInstance().calPage(pageno, pagerows, rowsall, otherArg);
	}

	/**
	 * Prints 10, 6, 17 and 100, since 100 rows at 6 per page need 17 pages and page 10 is within
	 * range.
	 */
	public static void main(String[] args) {
		PagePojo pagePojo = getPagePojo("10", "6", "100", null);
		System.out.println(pagePojo.getPageno());
		System.out.println(pagePojo.getPagerows());
		System.out.println(pagePojo.getPagenoall());
		System.out.println(pagePojo.getRowsall());
	}

	public static PagePojo newPagePojo(String pageno, String pagerows,
                                       Map otherArg) {
		return PageUtil.getInstance().newPage(pageno, pagerows, otherArg);
	}

    /**
     * Parses only the page number and the rows per page. A page below 1 becomes 1, but unlike
     * calPage a zero or negative row count is kept as parsed. pagenoall and rowsall keep their
     * defaults of 1 and 0.
     */
    private PagePojo newPage(String pageno, String pagerows, Map otherArg) {
        PagePojo pageBean = new PagePojo();
        Long _pagerows = pageBean.getPagerows();
        Long _pageno = pageBean.getPageno();
        // 处理 每页显示条目数
        if(pagerows != null && StringUtils.isNum(pagerows)) {
            try {
                _pagerows = new Long(pagerows);
            } catch (Exception e) {
            }
        }
        // 处理 当前页编号
        if(pageno != null && StringUtils.isNum(pageno)) {
            try {
                _pageno = new Long(pageno);
            } catch (Exception e) {
            }
        }
        if (_pageno == null || _pageno <= 0)
            _pageno = 1L;
        pageBean.setPageno(_pageno);
        pageBean.setPagerows(_pagerows);
        return pageBean;
    }

	/**
	 * pageno : 用户选择的当前页码<br>
	 * pagerows: 每页显示条目数<br>
	 * rowsall: 总条目数<br>
	 */
    public PagePojo calPage(String pageno, String pagerows, String rowsall, Map otherArg) {
        PagePojo pageBean = new PagePojo();
        Long _pagenoall = pageBean.getPagenoall();
        Long _pageno = pageBean.getPageno();
        Long _pagerows = pageBean.getPagerows();
        Long _rowsall = pageBean.getRowsall();

        // 处理 每页显示条目数
        if(pagerows != null && StringUtils.isNum(pagerows)) {
            try {
                _pagerows = new Long(pagerows);
            } catch (Exception e) {
            }
        }
        // 处理 当前页编号
        if(pageno != null && StringUtils.isNum(pageno)) {
            try {
                _pageno = new Long(pageno);
            } catch (Exception e) {
            }
        }
        if(_pageno == null || _pageno <= 0) {
            _pageno = 1L;
        }

        if(_pagerows == null || _pagerows <= 0) {
            // Falls back to the PagePojo default of 10 rows.
            _pagerows = new PagePojo().getPagerows();
        }

        if(rowsall != null && StringUtils.isNum(rowsall)) {
            try {
                _rowsall = new Long(rowsall);
            } catch (Exception e) {
            }
        }
        if(_rowsall == null || _rowsall <= 0) {
            _rowsall = 0L;
        }

        // When all rows fit on one page, the page is forced to 1 and pagenoall keeps its default
        // of 1, so rowsall 0 still reports one page.
        if (_rowsall <= _pagerows) {
            _pageno =1L;
        } else {
            // Ceiling division: 100 rows at 6 per page give 16 full pages and a remainder of 4, so
            // 17.
            _pagenoall = _rowsall / _pagerows;
            if(_rowsall % _pagerows != 0) {
                _pagenoall++;
            }
        }
        // A page beyond the last becomes pagenoall+1, one past the end: asking for page 20 of 17
        // gives 18.
        _pageno = _pageno > _pagenoall ? _pagenoall+1 : _pageno;

        pageBean.setPageno(_pageno);
        pageBean.setPagerows(_pagerows);
        pageBean.setPagenoall(_pagenoall);
        pageBean.setRowsall(_rowsall);
        return pageBean;
    }

	/**
	 * Defaults are page 1, 10 rows, 1 page and 0 rows. The arg fields start as PageUtil's static
	 * names and can be changed per instance.
	 */
	public final class PagePojo {
        private Long pageno = 1L;
        private Long pagerows = 10L;
        private Long pagenoall = 1L;
        private Long rowsall = 0L;
        public String argpageno = PageUtil.argpageno;
        public String argpagerows = PageUtil.argpagerows;
        public String argpagenoall = PageUtil.argpagenoall;
        public String argrowsall = PageUtil.argrowsall;

        public PagePojo() {
        }

        public String getArgpageno() {
            return argpageno;
        }

        public String getArgpagenoall() {
            return argpagenoall;
        }

        public String getArgpagerows() {
            return argpagerows;
        }

        public String getArgrowsall() {
            return argrowsall;
        }

        public Long getPageno() {
            return pageno;
        }

        public Long getPagenoall() {
            return pagenoall;
        }

        public Long getPagerows() {
            return pagerows;
        }

        public Long getRowsall() {
            return rowsall;
        }

        public void setArgpageno(String argpageno) {
            this.argpageno = argpageno;
        }

        public void setArgpagenoall(String argpagenoall) {
            this.argpagenoall = argpagenoall;
        }

        public void setArgpagerows(String argpagerows) {
            this.argpagerows = argpagerows;
        }

        public void setArgrowsall(String argrowsall) {
            this.argrowsall = argrowsall;
        }

        public void setPageno(Long pageno) {
            this.pageno = pageno;
        }

        public void setPagenoall(Long pagenoall) {
            this.pagenoall = pagenoall;
        }

        public void setPagerows(Long pagerows) {
            this.pagerows = pagerows;
        }

        public void setRowsall(Long rowsall) {
            this.rowsall = rowsall;
        }
    }
}
