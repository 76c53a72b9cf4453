// Stand-in for the platform's user module, which can't be had here.
package com.we.base.user.dto;

import lombok.Data;

@Data
public class UserDetailDto {
    private long userId;
    private String fullName;
    private String avatar;
}
