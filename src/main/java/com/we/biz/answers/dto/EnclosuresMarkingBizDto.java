/*
 * An attachment together with the marking files recorded against it, listed in markingEncloures.
 */
package com.we.biz.answers.dto;

import com.we.base.enclosure.dto.EnclosureDto;
import com.we.base.enclosure.dto.EnclosureMarkingDto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EnclosuresMarkingBizDto extends EnclosureDto {
    private List<EnclosureMarkingDto> markingEncloures;
}
