/*
 * Contract for parsing an instruction object into section members with an element factory;
 * facilities and content handler come through separate calls.
 */
package dtv.docbuilding.xml;

import dtv.docbuilding.IDocBuilderSectionMember;
import dtv.docbuilding.IDocElementFactory;

import java.util.List;

public interface IDocXmlInstructionParser {

  void initialize(DocXmlFacilities facilities);

  List<IDocBuilderSectionMember> parse(Object instruction, IDocElementFactory elementFactory);

  void setContentHandler(IDocXmlContentHandler contentHandler);
}
