// Stand-in for the file server's client, which can't be had here: prefixes a path with the
// server's base URL, set by the property or environment variable fileserver.url / FILESERVER_URL.
package com.tfedu.fileserver.service;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class FilePathService {
    @Value("${fileserver.url:http://localhost:8080/}")
    private String baseUrl;

    public String GetOriginFriendlyURLString(String path) {
        return baseUrl + path;
    }
}
