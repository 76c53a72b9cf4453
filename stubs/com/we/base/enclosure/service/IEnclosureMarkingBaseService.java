// Stand-in for the platform's enclosure module, which can't be had here.
package com.we.base.enclosure.service;

import com.we.base.enclosure.dto.EnclosureMarkingDto;

import java.util.List;

public interface IEnclosureMarkingBaseService {

    List<EnclosureMarkingDto> listByFromIds(List<Long> fromIds);
}
