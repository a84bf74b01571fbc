// Stand-in for the automation platform's table (list) view description carried by REST data classes.
package com.vmware.vcac.platform.content.tables;

import java.io.Serializable;

/**
 * Description of how items are listed in a table.
 */
public class TableView implements Serializable {

    private static final long serialVersionUID = 1L;
}
