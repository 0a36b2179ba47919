/*
 * Carries no fields; MainActivity only stores the instance the page sends.
 */
package com.galravio.bysk.bean;

public class Search {
}
