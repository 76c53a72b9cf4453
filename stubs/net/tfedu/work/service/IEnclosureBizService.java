// Stand-in for the platform's work module, which can't be had here.
package net.tfedu.work.service;

import com.we.base.enclosure.dto.EnclosureDto;
import com.we.base.enclosure.param.EnclosureParam;

import java.util.List;

public interface IEnclosureBizService {

    List<EnclosureDto> queryEnclosureList(EnclosureParam param);

    String convertSuffix(String fileType, String path);
}
