package com.niit.parentapp.model;

/**
 * Empty class with no fields or methods, so its instances carry no data.
 */
public class ChatEvent {
}
