package com.jalberix.server.dao.models;

/**
 * Stand-in for the backend server's CorpClientUser; the shared transport classes only carry it.
 */
public class CorpClientUser {
}
