// Stand-in for the automation platform's paging of element value lists.
package com.vmware.vcac.platform.content.forms.comms;

import java.io.Serializable;

/**
 * Which page of values (starting at 1) and how many per page.
 */
public class ElementValuesPagingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int page = 1;
    private int pageSize = 20;

    public ElementValuesPagingInfo() {
    }

    public ElementValuesPagingInfo(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }
}
