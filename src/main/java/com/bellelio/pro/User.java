package com.bellelio.pro;

/**
 * A community user; DataBaseConnection keeps a map of them.
 */
public class User {
}
