// Stands in for the IFS user directory (the users, their identities, claims and passwords): read from the stand-in's settings.
package com.branerix.ifs.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/** The users the IFS stand-in knows: {@code user.<n>=identity|identity2|common name|e-mail|password|tenant|roles}. */
public class Directory {

    /** One user. */
    public static class Person {
        public final String identity;
        public final String identity2;
        public final String commonName;
        public final String email;
        public final String password;
        public final String tenant;
        public final Set<String> roles;

        Person(String[] f) {
            identity = f[0];
            identity2 = f[1];
            commonName = f[2];
            email = f[3];
            password = f[4];
            tenant = f.length > 5 ? f[5] : "";
            roles = new LinkedHashSet<>(f.length > 6 && !f[6].isEmpty() ? Arrays.asList(f[6].split(",")) : List.of());
        }
    }

    private final List<Person> m_people = new ArrayList<>();

    public Directory(Properties a_settings) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String key : a_settings.stringPropertyNames()) {
            if (key.startsWith("user.")) {
                sorted.put(key, a_settings.getProperty(key));
            }
        }
        for (String line : sorted.values()) {
            m_people.add(new Person(line.split("\\|", -1)));
        }
    }

    /** The user whose identity, UPN, common name or e-mail address equals the given (first non-empty) value. */
    public Person findByExample(String a_commonName, String a_email, String a_identity2) {
        for (Person p : m_people) {
            if (!a_commonName.isEmpty() ? p.commonName.equalsIgnoreCase(a_commonName)
                    : !a_email.isEmpty() ? p.email.equalsIgnoreCase(a_email)
                    : !a_identity2.isEmpty() && p.identity2.equalsIgnoreCase(a_identity2)) {
                return p;
            }
        }
        return null;
    }

    /** The user logging on with the given name (identity or UPN) and password, or null. */
    public Person authenticate(String a_name, String a_password) {
        for (Person p : m_people) {
            if ((p.identity.equalsIgnoreCase(a_name) || p.identity2.equalsIgnoreCase(a_name)) && p.password.equals(a_password)) {
                return p;
            }
        }
        return null;
    }
}
