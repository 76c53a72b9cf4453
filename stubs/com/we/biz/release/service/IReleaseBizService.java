// Stand-in for the platform's release module, which can't be had here.
package com.we.biz.release.service;

import com.we.base.release.dto.ReleaseTaskDto;

import java.util.List;

public interface IReleaseBizService {

    List<ReleaseTaskDto> getReleaseTaskList(long releaseId);
}
