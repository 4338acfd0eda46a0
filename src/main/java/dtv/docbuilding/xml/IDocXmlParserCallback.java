/*
 * Callback that parses an instruction for a calling simple element, accepts root members, and
 * exposes facilities.
 */
package dtv.docbuilding.xml;

import dtv.docbuilding.IDocBuilderSectionMember;
import dtv.docbuilding.IDocElementFactory;

import java.util.List;

public interface IDocXmlParserCallback extends IDocXmlHasFacilities {

  List<IDocBuilderSectionMember> parse(IDocXmlSimpleElement caller, Object instruction,
      IDocElementFactory elementFactory);

  void addRootMember(IDocBuilderSectionMember member);
}
