/*
 * Offers exactly two sort keys, DATE and PRICE.
 */
package com.jalberix.server.dao.models.transport;

public enum SortBy {
    DATE,
    PRICE
}
