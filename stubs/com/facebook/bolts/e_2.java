/* Stand-in for the bolts continuation: given the finished task, it returns the next result. */
package com.facebook.bolts;

public interface e_2 {
    Object then(g_2 task) throws Exception;
}
