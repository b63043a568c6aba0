/*
 * Pairs one subject's id and name with its assignments.
 */
package com.niit.parentapp.webApi;

import com.niit.parentapp.model.Assignment;

import java.io.Serializable;
import java.util.List;

public class Subjectdata implements Serializable
{
    public int subjectID=0;
    public String subjectName;
    /**
     * Null until a caller assigns a list.
     */
    public List<Assignment> assignments;
}
