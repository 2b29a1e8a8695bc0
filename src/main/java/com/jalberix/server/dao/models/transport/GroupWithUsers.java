/*
 * Pairs a department's name with a growing list of corporate client users. The department
 * constructor copies only the name, and clients are appended one at a time through addClient.
 */
package com.jalberix.server.dao.models.transport;

import com.jalberix.server.dao.models.CorpClientUser;
import com.jalberix.server.dao.models.Department;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class GroupWithUsers {
    private String name;
    private List<CorpClientUser> clients = new ArrayList<>();


    public GroupWithUsers() {
    }

    public GroupWithUsers(Department department) {
        name = department.getName();
    }

    /**
     * Appends without checking for duplicates or null. After setClients, this appends to the list
     * that was passed in.
     */
    public void addClient(CorpClientUser user) {
        clients.add(user);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CorpClientUser> getClients() {
        return clients;
    }

    public void setClients(List<CorpClientUser> clients) {
        this.clients = clients;
    }
}
