/*
 * Returns true when the first TdiIssue's date is strictly earlier.
 */
package com.evrelio.cadlearning.helper;

import com.evrelio.cadlearning.tdi.TdiIssue;

public class CustomComparator 
{
	public boolean compare(TdiIssue object1, TdiIssue object2)
    {
        return object1.date.before(object2.date);
    }
}
