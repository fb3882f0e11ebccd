/*
 * Declares an empty adapter class with no fields or methods.
 */
package com.renbelia.newsapp.adapter;

public class RedDetailAdapter {
}
