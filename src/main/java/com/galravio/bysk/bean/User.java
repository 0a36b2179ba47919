/*
 * Carries no fields; MainActivity keeps the instance received and drops it on exit.
 */
package com.galravio.bysk.bean;

public class User {
}
