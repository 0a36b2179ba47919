/*
 * Carries no fields; MainActivity keeps the last one from vehicle info or play.
 */
package com.galravio.bysk.bean;

public class Vehicle {
}
