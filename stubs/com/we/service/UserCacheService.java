// Stand-in for the platform's user cache, which can't be had here: keeps each class's students
// in memory.
package com.we.service;

import com.we.base.user.dto.UserDetailDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Setter;
import org.springframework.stereotype.Service;

@Service
@Setter
public class UserCacheService {
    /** students by class id */
    private Map<Long, List<UserDetailDto>> classStudents = new HashMap<>();

    public List<UserDetailDto> list4ClassStudentDtos(long classId) {
        return classStudents.getOrDefault(classId, List.of());
    }
}
