/*
 * Serializable question with a serial number, a description, and an int answer coded by the STATE
 * constants.
 */
package com.niit.parentapp.model;

import java.io.Serializable;

public class CovidQuestion implements Serializable {
    public int srlNo;
    public String QuestionDesc;
    /**
     * Starts as no_selected (-1) until setResponse stores 1 for yes or 2 for no; the setter stores
     * any int it is given.
     */
    public int Response = STATE.no_selected;

    /**
     * Constants declared in an interface are implicitly public static final ints.
     */
    public interface STATE {
        int yes = 1;
        int no = 2;
        int no_selected = -1;
    }

    /**
     * Kept apart from Response and has no accessor; it also starts at no_selected.
     */
    public int state = STATE.no_selected;

    public int getSrlNo() {
        return srlNo;
    }

    public void setSrlNo(int srlNo) {
        this.srlNo = srlNo;
    }

    public String getQuestionDesc() {
        return QuestionDesc;
    }

    public void setQuestionDesc(String questionDesc) {
        QuestionDesc = questionDesc;
    }

    public int getResponse() {
        return Response;
    }

    public void setResponse(int response) {
        Response = response;
    }
}
