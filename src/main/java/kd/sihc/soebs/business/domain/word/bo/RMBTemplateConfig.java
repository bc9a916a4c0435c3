/*
 * Reads a field-layout configuration from an XML stream and turns each FldCod element into one
 * RMBTemplateConfig. Each config holds a name, an attachment name and description, alignments, a
 * minimum height, cell paddings and a line-spacing flag. The static getTemplateConfig builds each
 * object through the constructor, then applies optional attributes through the setters, so values
 * absent from the XML keep the field defaults. Table, row and column indexes are plain bean
 * properties that the parser never sets, so they stay at zero unless a caller sets them.
 */
package kd.sihc.soebs.business.domain.word.bo;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Mutable bean: every getter and setter reads or writes its field directly with no validation, so
 * values such as negative paddings or heights are stored as given.
 */
public class RMBTemplateConfig {
	private static final Log LOG = LogFactory.getLog(RMBTemplateConfig.class);

	public String get_Name() {
		return _Name;
	}

	public void set_Name(String _Name) {
		this._Name = _Name;
	}

	public String get_attName() {
		return _attName;
	}

	public void set_attName(String _attName) {
		this._attName = _attName;
	}

	public String get_attDesc() {
		return _attDesc;
	}

	public void set_attDesc(String _attDesc) {
		this._attDesc = _attDesc;
	}

	public String get_textAlign() {
		return _textAlign;
	}

	public void set_textAlign(String _textAlign) {
		this._textAlign = _textAlign;
	}

	public String get_textVertical() {
		return _textVertical;
	}

	public void set_textVertical(String _textVertical) {
		this._textVertical = _textVertical;
	}

	public String get_multitextAlign() {
		return _multitextAlign;
	}

	public void set_multitextAlign(String _multitextAlign) {
		this._multitextAlign = _multitextAlign;
	}

	public double get_minHeight() {
		return _minHeight;
	}

	public void set_minHeight(double _minHeight) {
		this._minHeight = _minHeight;
	}

	public int get_tabeleindex() {
		return _tabeleindex;
	}

	public void set_tabeleindex(int _tabeleindex) {
		this._tabeleindex = _tabeleindex;
	}

	public int get_rowIndex() {
		return _rowIndex;
	}

	public void set_rowIndex(int _rowIndex) {
		this._rowIndex = _rowIndex;
	}

	public int get_colIndex() {
		return _colIndex;
	}

	public void set_colIndex(int _colIndex) {
		this._colIndex = _colIndex;
	}

	public double get_leftPadding() {
		return _leftPadding;
	}

	public void set_leftPadding(double _leftPadding) {
		this._leftPadding = _leftPadding;
	}

	public double get_rightPadding() {
		return _rightPadding;
	}

	public void set_rightPadding(double _rightPadding) {
		this._rightPadding = _rightPadding;
	}

	public double get_topPadding() {
		return _topPadding;
	}

	public void set_topPadding(double _topPadding) {
		this._topPadding = _topPadding;
	}

	public double get_bottomPadding() {
		return _bottomPadding;
	}

	public void set_bottomPadding(double _bottomPadding) {
		this._bottomPadding = _bottomPadding;
	}

	public String get_useLineSpace() {
		return _useLineSpace;
	}

	public void set_useLineSpace(String _useLineSpace) {
		this._useLineSpace = _useLineSpace;
	}

	// 节点名
	private String _Name = "";
	// 对应附件名
	private String _attName = "";
	// 附件描述
	private String _attDesc = "";
	// 文字对其格式
	private String _textAlign = "Center";
	// 文字上下对齐TextVertical
	private String _textVertical = "Center";
	// 多行文字对其格式：横向靠左/居中/靠右
	private String _multitextAlign = "Left";
	// 行高
	private double _minHeight;
	// 表格位于的word中index
	private int _tabeleindex;
	// 图片在表格中行number
	private int _rowIndex;
	// 图片在表格中列number
	private int _colIndex;
	// 左边距
	private double _leftPadding;
	// 右边距
	private double _rightPadding;
	// 上边距
	private double _topPadding;
	// 下边距
	private double _bottomPadding;
	// 是否使用行距
	private String _useLineSpace = "0";

	/**
	 * 构造函数
	 * 
	 * @param name        - name
	 * @param aname       - attname
	 * @param adesc       -attdesc
	 * @param align       -TextAlign
	 * @param minheight   -行高
	 * @param multiAlign  -多行对齐格式
	 */
	public RMBTemplateConfig(String name, String aname, String adesc, String align, double minheight,
			String multiAlign) {
		// The constructor replaces the text and multi-line alignment defaults with the arguments
		// as passed, so an empty string stays empty rather than falling back to "Center" or
		// "Left"; vertical alignment, paddings and the line-space flag keep their defaults.
		this._Name = name;
		this._attName = aname;
		this._attDesc = adesc;
		this._textAlign = align;
		this._minHeight = minheight;
		this._multitextAlign = multiAlign;

	}

	/**
	 * 取出配置信息
	 * 
	 * @param configStream - config信息的输入流
	 * @return ArrayList<RMBTemplateConfig>
	 */
	public static ArrayList<RMBTemplateConfig> getTemplateConfig(InputStream configStream) {
		// Filled in document order; if parsing fails partway, the entries built before the failure
		// remain and are still returned.
		ArrayList<RMBTemplateConfig> arrayList = new ArrayList<>();
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Secure processing is turned on and external general and parameter entities are
			// turned off before the builder is created, because a builder takes the factory
			// settings in force when newDocumentBuilder runs.
			dbFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(configStream);
			doc.getDocumentElement().normalize();
			// Matches FldCod elements at any depth, in document order, so nested or repeated
			// elements each yield their own config.
			NodeList nList = doc.getElementsByTagName("FldCod");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					// The DOM getAttribute returns an empty string for an absent attribute, so a
					// missing name, attName, attDesc, TextAlign or MultiTextAlign arrives as "".
					String name = eElement.getAttribute("name");
					String attName = eElement.getAttribute("attName");
					String attDesc = eElement.getAttribute("attDesc");
					String textAlign = eElement.getAttribute("TextAlign");
					// MinHeight is required: an absent or non-numeric value makes parseDouble
					// throw, which leaves the whole loop, so later elements are skipped and the
					// list holds only the earlier ones.
					double minheight = Double.parseDouble(eElement.getAttribute("MinHeight"));
					String multiTextAlign = eElement.getAttribute("MultiTextAlign");
					RMBTemplateConfig rMBTemplateConfig = new RMBTemplateConfig(name, attName, attDesc, textAlign,
							minheight, multiTextAlign);

					// Optional attributes are applied only when non-empty, so an element without
					// LeftPadding keeps 0.0 and one without TextVertical keeps "Center"; a present
					// but non-numeric padding throws just as MinHeight does.
					if (eElement.getAttribute("LeftPadding") != null
							&& !eElement.getAttribute("LeftPadding").isEmpty()) {
						rMBTemplateConfig.set_leftPadding(Double.parseDouble(eElement.getAttribute("LeftPadding")));
					}

					if (eElement.getAttribute("RightPadding") != null
							&& !eElement.getAttribute("RightPadding").isEmpty()) {
						rMBTemplateConfig.set_rightPadding(Double.parseDouble((eElement.getAttribute("RightPadding"))));
					}

					if (eElement.getAttribute("TopPadding") != null
							&& !eElement.getAttribute("TopPadding").isEmpty()) {
						rMBTemplateConfig.set_topPadding(Double.parseDouble((eElement.getAttribute("TopPadding"))));
					}

					if (eElement.getAttribute("BottomPadding") != null
							&& !eElement.getAttribute("BottomPadding").isEmpty()) {
						rMBTemplateConfig.set_bottomPadding(Double.parseDouble((eElement.getAttribute("BottomPadding"))));
					}

					if (eElement.getAttribute("useLineSpace") != null
							&& !eElement.getAttribute("useLineSpace").isEmpty()) {
						// Stored as the raw string with no check of its value; the field default
						// is "0".
						rMBTemplateConfig.set_useLineSpace(eElement.getAttribute("useLineSpace"));
					}

					if (eElement.getAttribute("TextVertical") != null
							&& !eElement.getAttribute("TextVertical").isEmpty()) {
						rMBTemplateConfig.set_textVertical(eElement.getAttribute("TextVertical"));
					}

					arrayList.add(rMBTemplateConfig);
				}
			}
		} catch (Exception exp) {
			// Parse and number-conversion errors are logged and swallowed, so a caller cannot tell
			// an empty file from a failed read.
			LOG.error("RMBTemplateConfig getTemplateConfig error:", exp);
		}

		return arrayList;
	}
}
