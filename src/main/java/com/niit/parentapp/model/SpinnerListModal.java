package com.niit.parentapp.model;

import java.io.Serializable;

/**
 * Serializable message type whose toString returns messageTypeName, so string conversion shows the
 * name and not the ID.
 */
public class SpinnerListModal implements Serializable {
    public int messageTypeId;
    public String messageTypeName;

    @Override
    public String toString() {
        return messageTypeName;
    }
}
