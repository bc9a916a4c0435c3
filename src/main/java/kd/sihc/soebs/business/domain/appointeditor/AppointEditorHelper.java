/*
 * Builds appointment approval documents for a list of people. Each person's data comes from
 * AppointExternalService and a chain of private fillers that all write into the same Person:
 * profile, position, region, resume, appointment data, rewards, assessments and family.
 * appointEditorUrl writes one .lrmx XML file per person, and appointEditorWordUrl writes one .docx
 * per person. Both store the files in the temp file cache and zip them when there is more than
 * one. The resume filler merges employment relations, appointment records, education and previous
 * jobs into dated lines. Two PluginProxy fields let extensions replace the generated resume or the
 * whole person list.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.extplugin.PluginProxy;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.util.ConfigurationUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.IAppointEditorService;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.IAppointPersonService;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.FamilyMember;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVApplicationService;
import kd.sihc.soebs.business.domain.word.CadreAppointReplaceService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.thread.SIHCThreadExecutor;
import kd.sihc.soebs.business.thread.SIHCUnifiedTaskTypeEnum;
import kd.sihc.soebs.business.util.AppRemRelDistinctUtil;
import kd.sihc.soebs.common.constants.appointeditor.AppointEditorConstants;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.enums.PositionTypeEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AppointEditorHelper implements AppEdiFormConstants {
    private static final Log LOG = LogFactory.getLog(AppointEditorHelper.class);
    /**
     * Extension hook for IAppointEditorService. getResume passes it the raw data from
     * generateInfo. If any extension returns a result, the first result becomes the resume and the
     * built-in formatting is skipped.
     */
    private static final PluginProxy<IAppointEditorService> pluginProxy = PluginProxy.create(IAppointEditorService.class, "kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.IAppointEditorService");
    /**
     * Extension hook for IAppointPersonService. getPersonObject and getBatchPersonObject call
     * generatePerson through it after building their lists. The first non-empty result replaces
     * the whole list.
     */
    private static final PluginProxy<IAppointPersonService> personProxy = PluginProxy.create(IAppointPersonService.class, "kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.IAppointPersonService");

    /**
     * Returns a download URL for one .lrmx file per person. The list must not be empty, because
     * the multi-file branch reads the first person's resource to pick the zip name. A single file
     * is wrapped through DisposableUrlParam and genCustomAttachUrl. For two or more files, the URL
     * returned by cache.compress is returned as is, without that wrapper.
     */
    public static String appointEditorUrl(List<Person> personList) {
        List<String> urlList = new ArrayList<>(personList.size());
        Map<String, Integer> fileNameMap = new HashMap<>(personList.size());
        for (Person person : personList) {
            // The base file name is getXingMing plus "_" plus getGongHao. When getGongHao is
            // empty, the AppointEditorHelper_22 resource string is put in front of the name
            // instead.
            String fileName = person.getXingMing();
            if (HRStringUtils.isNotEmpty(person.getGongHao())) {
                fileName = fileName + '_' + person.getGongHao();
            } else {
                fileName = ResManager.loadKDString("外部人员", "AppointEditorHelper_22", "sihc-soebs-business") + fileName;
            }
            // Makes duplicate names unique per call. For three people who all resolve to "A_001",
            // the first stores 0 and keeps "A_001". The second reads 0, stores 1 and becomes
            // "A_001(1)". The third reads 1, stores 2 and becomes "A_001(2)". Only the base name
            // is counted, so a suffixed name is never re-checked against the map.
            Integer num = fileNameMap.get(fileName);
            if (num != null) {
                fileNameMap.put(fileName, num + 1);
                fileName = fileName + String.format("(%d)", num + 1);
            } else {
                fileNameMap.put(fileName, 0);
            }
            // exportXml wraps any failure in a RuntimeException. One person whose XML cannot be
            // built therefore aborts the whole call, and no URL is returned for the others.
            String cacheUrl = exportXml(person, fileName);
            urlList.add(cacheUrl);
        }
        //压缩
        String downLoadUrl;
        // With exactly one file, that file's cache URL is used directly and no zip is made.
        if(urlList.size()==1){
            downLoadUrl = urlList.get(0);
        } else {
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            String zipName;
            String resource = personList.get(0).getResource();
            // The zip name depends only on the resource code of the first person: "2" selects
            // resource _20, "1" selects _21, and any other value selects _19. Later people's
            // resource codes are not checked.
            if("2".equals(resource)){
                zipName = ResManager.loadKDString("外部人员审批表","AppointEditorHelper_20","sihc-soebs-business");
            }else if("1".equals(resource)){
                zipName = ResManager.loadKDString("任免流程审批表","AppointEditorHelper_21","sihc-soebs-business");
            }else {
                zipName = ResManager.loadKDString("干部档案审批表","AppointEditorHelper_19","sihc-soebs-business");
            }
            // Bundles every cached file URL into one zip in the temp cache. It uses the same 180
            // value passed when each file was saved.
            downLoadUrl = cache.compress(zipName + ".zip", urlList.toArray(new String[0]), 180);
        }
        //下载地址
        if(urlList.size()>1){
            return downLoadUrl;
        }
        // Binds the cached file to the soebs_appedirecord entity with id 0 and no extra parameter.
        // genCustomAttachUrl then builds the URL that is handed back to the caller.
        DisposableUrlParam dis = new DisposableUrlParam(downLoadUrl, "soebs_appedirecord", 0L, null);
        return AttachmentServiceHelper.genCustomAttachUrl(dis);
    }

    /**
     * Word counterpart of appointEditorUrl, using the same file naming and duplicate numbering.
     * Each person is rendered by CadreAppointReplaceService.replace and saved as a .docx. Unlike
     * the XML variant, a failed person is logged and skipped. Both the single-file and the zip
     * results are wrapped in a disposable attachment URL.
     */
    public static String appointEditorWordUrl(List<Person> personList) {
        List<String> urlList = new ArrayList<>(personList.size());
        Map<String, Integer> fileNameMap = new HashMap<>(personList.size());
        for (Person person : personList) {
            String fileName = person.getXingMing();
            if (HRStringUtils.isNotEmpty(person.getGongHao())) {
                fileName = fileName + '_' + person.getGongHao();
            } else {
                fileName = ResManager.loadKDString("外部人员", "AppointEditorHelper_22", "sihc-soebs-business") + fileName;
            }
            // The counter is updated before rendering. A person whose rendering fails still uses
            // up a "(n)" suffix, so the surviving files can have gaps such as "A_001" and
            // "A_001(2)".
            Integer num = fileNameMap.get(fileName);
            if (num != null) {
                fileNameMap.put(fileName, num + 1);
                fileName = fileName + String.format("(%d)", num + 1);
            } else {
                fileNameMap.put(fileName, 0);
            }

            ByteArrayOutputStream outputStream;
            try {
                outputStream = new CadreAppointReplaceService().replace(person);
            } catch (Exception exception) {
                LOG.error("AppointEditorHelper appointEditorWordUrl error:", exception);
                // Skips this person only. The remaining people are still rendered and added to the
                // result.
                continue;
            }
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            String cacheUrl = cache.saveAsFullUrl(fileName + ".docx", outputStream.toByteArray(), 180);
            urlList.add(cacheUrl);
        }
        // Reached when the input list is empty or every rendering failed. An empty string means
        // there is nothing to download.
        if (urlList.isEmpty()) {
            return "";
        }
        //压缩
        String downLoadUrl;
        if (urlList.size() == 1) {
            downLoadUrl = urlList.get(0);
        } else {
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            // When several documents are bundled, the zip always takes its name from the fixed
            // AppointEditorHelper_0 resource. Unlike the XML variant, it does not depend on the
            // resource code.
            downLoadUrl = cache.compress(ResManager.loadKDString("任免审批表文件.zip", "AppointEditorHelper_0", "sihc-soebs-business"), urlList.toArray(new String[0]), 180);
        }
        //下载地址
        DisposableUrlParam dis = new DisposableUrlParam(downLoadUrl, "soebs_appedirecord", 0L, null);
        return AttachmentServiceHelper.genCustomAttachUrl(dis);
    }

    /**
     * Builds one Person per input map, one after another on the calling thread. Maps with a blank
     * personid are skipped, so the result can be shorter than the input. The employeeid value is
     * parsed with Long.valueOf and must be numeric. After the loop, one batched query overwrites
     * each person's work start date, and the person-list plugin may replace the result.
     */
    public static List<Person> getPersonObject(List<Map<String, Object>> personInfoList) {
        List<Person> personList = new ArrayList<>();
        List<Long> personIdList = new ArrayList<>(personInfoList.size());
        for (int index = 0; index < personInfoList.size(); index++) {
            String employeeStr = getValue(personInfoList.get(index), "employeeid");
            String personStr = getValue(personInfoList.get(index), "personid");
            if (HRStringUtils.isBlank(personStr)) {
                continue;
            }
            Long personId = Long.valueOf(personStr);
            personIdList.add(personId);
            Person person = new Person();
            // The fillers below all write into this same Person. getResume also fills the
            // education fields through getEduInfo, but only when the input map carries no
            // ready-made resume.
            person.setPersonId(personId);
            //人员信息
            getPersonInfo(person, personId, Long.valueOf(employeeStr), personInfoList.get(index));
            //职位信息
            getPositionInfo(person, personId);
            //籍贯信息
            getPersonRegion(person, personId);
            //简历
            getResume(person, personId, Long.valueOf(employeeStr), personInfoList.get(index));
            //任免信息
            getAppointDismiss(person, personId, personInfoList.get(index));
            //奖惩记录
            getRewardRecord(person, personId);
            //年度考核结果
            if (!HRStringUtils.isBlank(employeeStr)) {
                // Annual assessment rows are looked up by employee id, not person id.
                getAssessment(person, Long.valueOf(employeeStr));
            }
            //家庭成员
            getFamilyMember(person, personId);
            // The person is added after every filler has run. A filler that throws propagates out
            // of this method, and no list is returned.
            personList.add(person);
        }
        // 查询参加工作时间
        if (personIdList.size() > 0) {
            // Looks up the work start dates for every collected person id in one query. Only
            // current-version rows of soecs_cafilenontsprop are read.
            HRBaseServiceHelper helper = new HRBaseServiceHelper("soecs_cafilenontsprop");
            QFilter filter = new QFilter("person", "in", personIdList);
            QFilter isCurrentVersionQFilter = new QFilter("iscurrentversion", "=", '1');
            DynamicObject[] result = helper.query("person,beginservicedate", new QFilter[]{filter, isCurrentVersionQFilter});
            if (result != null && result.length > 0) {
                // Rows without a beginservicedate are dropped before building the map. When
                // several rows share a person id, the merge function keeps the first one.
                Map<Long, Date> joinDateMap = Arrays.stream(result).filter(dy -> dy.getDate("beginservicedate") != null).collect(Collectors.toMap(dy -> dy.getLong("person.id"), dy -> dy.getDate("beginservicedate"), (key1, key2) -> key1));
                for (Person person : personList) {
                    Date date = joinDateMap.get(person.getPersonId());
                    // This overwrites the value getPersonInfo set earlier, for every person,
                    // including persons whose id has no row here, who get "". For example,
                    // 2008-07-15 becomes "200807". The step is skipped entirely when the query
                    // returns no rows, and then the earlier values stay.
                    String beginWorkDate = date == null ? "" : HRDateTimeUtils.format(date, "yyyyMM");
                    person.setCanJiaGongZuoShiJian(beginWorkDate);
                }
            }
        }

        // callReplace returns one entry per extension that answered. The first non-empty answer
        // wins; otherwise the list built here is returned.
        List<List<Person>> genPersonList = personProxy.callReplace(service -> service.generatePerson(personList));
        if (CollectionUtils.isNotEmpty(genPersonList)) {
            return genPersonList.get(0);
        }
        return personList;
    }

    /**
     * Builds the same Person data as getPersonObject, but each person is built by getPerson on
     * SIHCThreadExecutor. Every Future is awaited with get before the next task is submitted, so
     * people are built one at a time and stay in input order. Any exception, including from the
     * plugin, is logged and turns the result into an empty list.
     */
    public static List<Person> getBatchPersonObject(List<Map<String, Object>> personInfoList) {
        try {
            List<Person> personList = new ArrayList<>(personInfoList.size());
            for (Map<String, Object> personInfo : personInfoList) {
                Future<Person> submit = SIHCThreadExecutor.submit(() -> getPerson(personInfo), SIHCUnifiedTaskTypeEnum.SOEBS_APPOINTEDITOR_GETBATCHPERSONOBJ);
                // getPerson returns null for a map with a blank personid, and that null is added
                // to the list as is.
                personList.add(submit.get());
            }
            List<List<Person>> genPersonList = personProxy.callReplace(service -> service.generatePerson(personList));
            if (CollectionUtils.isNotEmpty(genPersonList)) {
                return genPersonList.get(0);
            }
            return personList;
        } catch (Exception exception) {
            LOG.error("AppointEditorHelper.getBatchPersonObject.error: ", exception);
        }
        return new ArrayList<>(1);
    }

    /**
     * Builds one Person with the same filler order as getPersonObject. It then reads that person's
     * own work start date with a single-row query instead of a batched one. Any exception is
     * logged and the partly filled Person is returned, so callers cannot tell a failure from a
     * complete result. Null is returned only when personid is blank.
     */
    private static Person getPerson(Map<String, Object> personInfo) {
        Person person = new Person();
        try {
            String employeeStr = getValue(personInfo, "employeeid");
            String personStr = getValue(personInfo, "personid");
            if (HRStringUtils.isBlank(personStr)) {
                return null;
            }
            Long personId = Long.valueOf(personStr);
            person.setPersonId(personId);

            //人员信息
            getPersonInfo(person, personId, Long.valueOf(employeeStr), personInfo);
            //职位信息
            getPositionInfo(person, personId);
            //籍贯信息
            getPersonRegion(person, personId);
            //简历
            getResume(person, personId, Long.valueOf(employeeStr), personInfo);
            //任免信息
            getAppointDismiss(person, personId, personInfo);
            //奖惩记录
            getRewardRecord(person, personId);
            //年度考核结果
            if (!HRStringUtils.isBlank(employeeStr)) {
                getAssessment(person, Long.valueOf(employeeStr));
            }
            //家庭成员
            getFamilyMember(person, personId);

            // 查询参加工作时间
            HRBaseServiceHelper helper = new HRBaseServiceHelper("soecs_cafilenontsprop");
            QFilter filter = new QFilter("person", "=", personId);
            QFilter qFilterIsCurrentVersion = new QFilter("iscurrentversion", "=", "1");
            QFilter[] qFilters = {filter, qFilterIsCurrentVersion};
            // Overwrites the date set by getPersonInfo only when a current-version row exists. A
            // row with no date sets "", while no row at all keeps the earlier value.
            DynamicObject result = helper.queryOne("person,beginservicedate", qFilters);
            if (result != null) {
                Date date = result.getDate("beginservicedate");
                String beginWorkDate = date == null ? "" : HRDateTimeUtils.format(date, "yyyyMM");
                person.setCanJiaGongZuoShiJian(beginWorkDate);
                LOG.error("getPerson.personInfo personName: {}; beginservicedate:{}", person.getXingMing(), person.getCanJiaGongZuoShiJian());
            }
            return person;
        } catch (Exception exception) {
            LOG.error("AppointEditorHelper.getBatchPersonObject.personInfo: {}", personInfo, exception);
        }
        return person;
    }

    /**
     * 导出成xml
     */
    public static String exportXml(Object obj, String fileName) {
        // Builds a DOM whose root element is the object's simple class name and fills it through
        // generateElement. It serializes the DOM with indentation, saves the bytes as fileName +
        // ".lrmx" in the temp file cache and returns the cache's full URL. Every checked or
        // runtime failure is logged and rethrown as a RuntimeException.
        try {
            //创建dom对象
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            //根标签为对象的类名
            Element rootElement = document.createElement(obj.getClass().getSimpleName());
            // Passes Document.createElement around as a reflective Method, so that generateElement
            // and its recursion create elements through method.invoke on the same document.
            Method createElementMethod = Document.class.getMethod("createElement", String.class);
            // 生成元素
            generateElement(document, createElementMethod, rootElement, obj.getClass(), obj);
            document.appendChild(rootElement);
            // 生成xml文件
            //创建转换工场的对象
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            //开启安全处理
            transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // Limits the transformer's access to external DTDs and stylesheets while secure
            // processing is enabled.
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            //创建资源器
            Transformer tf = transformerFactory.newTransformer();
            // Turns on indented output, so every element starts on its own line in the .lrmx file.
            tf.setOutputProperty(OutputKeys.INDENT, "yes");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            //封装目标文件
            StreamResult streamResult = new StreamResult(bos);
            //转换文件 将dom树转换成xml文件 使用转换工厂里面的资源器
            tf.transform(new DOMSource(document), streamResult);
            byte[] bytes = bos.toByteArray();
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            // Stored under the .lrmx extension with the same 180 value used by the other cached
            // files. The returned full URL is what appointEditorUrl collects.
            return cache.saveAsFullUrl(fileName + ".lrmx", bytes, 180);
        } catch (Exception e) {
            LOG.error("AppointEditorHelper exportXml error:{}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Walks only the methods declared directly on clazz, not inherited ones. Every method whose
     * name starts with "get" becomes one child element, named after the method minus its first
     * "get": getXingMing yields <XingMing>. Values are written with toString. A List with a
     * generic element type becomes one <Item> child per entry, built by recursing with that
     * element type. Invoking each getter with no arguments assumes they take none; any reflection
     * error is rethrown as a RuntimeException.
     */
    private static void generateElement(Document document, Method method, Element rootElement, Class<?> clazz, Object curInstance) {
        try {
            Method[] methods = clazz.getDeclaredMethods();
            for (Method declaredMethod : methods) {
                String methodName = declaredMethod.getName();
                if (methodName.startsWith("get")) {
                    // replaceFirst drops the first "get" occurrence. Because the name starts with
                    // "get", that is always the prefix.
                    String attribute = methodName.replaceFirst("get", "");
                    //生成元素
                    Element element = (Element) method.invoke(document, attribute);
                    //生成结果
                    Object obj = declaredMethod.invoke(curInstance);
                    // A null getter result still produces an element, appended below with no text.
                    // The XML therefore keeps a tag for every getter even when the value is
                    // missing.
                    if (obj != null) {
                        //如果是集合的话，递归生成
                        if (obj instanceof List) {
                            List list = (List) obj;
                            Type genericType = declaredMethod.getGenericReturnType();
                            if (genericType instanceof ParameterizedType) {
                                ParameterizedType pt = (ParameterizedType) genericType;
                                // Assumes the list's type argument is a plain class such as
                                // FamilyMember. The recursion then reads that class's declared
                                // getters on each item.
                                Class<?> actualTypeArgumentClazz = (Class<?>) (pt.getActualTypeArguments()[0]);
                                for (Object itemObj : list) {
                                    Element item = (Element) method.invoke(document, "Item");
                                    generateElement(document, method, item, actualTypeArgumentClazz, itemObj);
                                    element.appendChild(item);
                                }
                            }
                        } else {
                            String content = obj.toString();
                            element.setTextContent(content);
                        }
                    }
                    // Appends the element whether or not it received content or children.
                    rootElement.appendChild(element);
                }
            }
        } catch (Exception e) {
            LOG.error("AppointEditorHelper generateElement error:{}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills the basic profile from AppointExternalService.getPersonInfo, plus the ID number from
     * the person's credentials. Without profile data, only the credential part runs.
     */
    private static void getPersonInfo(Person person, Long personId, Long employeeId, Map<String, Object> personInfo) {
        Map<String, Object> personInfoMap = AppointExternalService.getPersonInfo(personId);
        //人员信息
        if (personInfoMap != null) {
            String name = getValue(personInfoMap, "name");
            // Names longer than 18 characters are logged and cut to their first 18. For example, a
            // 20-character name keeps characters 1 to 18.
            name = checkLength(name, ResManager.loadKDString("姓名", "AppointEditorHelper_1", "sihc-soebs-business"), 18);
            person.setXingMing(name);
            String number = getValue(personInfoMap, "number");
            person.setGongHao(number);
            String gender = getValue(personInfoMap, "gender");
            //性别不是男或女时取“”
            String man = ResManager.loadKDString("男", "AppointEditorHelper_2", "sihc-soebs-business");
            String woman = ResManager.loadKDString("女", "AppointEditorHelper_3", "sihc-soebs-business");
            HashSet<String> genderSet = Sets.newHashSet(man, woman);
            // Only a value equal to one of the two localized resource strings _2 or _3 is kept.
            // Any other gender text, including empty, becomes "".
            if (genderSet.contains(gender)) {
                person.setXingBie(gender);
            } else {
                person.setXingBie("");
            }
            // isCadreFile queries the person profile again and returns true in every case except
            // one checked negative. The birth month therefore comes from the cadre file by default
            // and from the profile map only when that check fails.
            boolean hasCadreFile = isCadreFile(personId, employeeId, personInfo);
            if (hasCadreFile) {
                DynamicObject cafileInfo = AppointExternalService.getCafile(personId);
                if (cafileInfo != null) {
                    Date birthday = cafileInfo.getDate("birthday");
                    String birthdayStr = birthday == null ? "" : HRDateTimeUtils.format(birthday, "yyyyMM");
                    person.setChuShengNianYue(birthdayStr);
                }
            } else {
                Date birthday = (Date) personInfoMap.get("birthday");
                String birthdayStr = birthday == null ? "" : HRDateTimeUtils.format(birthday, "yyyyMM");
                person.setChuShengNianYue(birthdayStr);
            }
            // Only resource "0" fetches the portrait. It is stored both as a Base64 string from
            // getImgBase64Str and as the raw value returned by cadreCvHeadPortraitQuery.
            if (HRStringUtils.equals("0", getValue(personInfo, "resource"))) {
                CadreCVApplicationService cadreCVApplicationService = new CadreCVApplicationService();
                String headSculpture = cadreCVApplicationService.cadreCvHeadPortraitQuery(personId);
                LOG.info(" headSculpture==={}", headSculpture);
                if (StringUtils.isNotBlank(headSculpture)) {
                    String base64Str = getImgBase64Str(headSculpture);
                    person.setZhaoPian(base64Str);
                    person.setTouXiangUrl(headSculpture);
                }
            }
            String folk = getValue(personInfoMap, "folk");
            person.setMinZu(folk);
            Date beginServiceDate = (Date) personInfoMap.get("beginservicedate");
            String beginWorkDate = beginServiceDate == null ? "" : HRDateTimeUtils.format(beginServiceDate, "yyyyMM");
            // This work start month is provisional: getPersonObject and getPerson overwrite it
            // from soecs_cafilenontsprop when that table has data.
            person.setCanJiaGongZuoShiJian(beginWorkDate);
            String healthStatus = getValue(personInfoMap, "healthstatus");
            person.setJianKangZhuangKuang(healthStatus);
        }
        // Scans the credentials in the order returned and stops at the first one whose
        // credentialstype_id is 1010. Entries without a type id are skipped, and no later
        // credential is looked at once a match is found.
        List<Map<String, Object>> perCreList = AppointExternalService.getPerCre(personId);
        if (CollectionUtils.isEmpty(perCreList)) {
            return;
        }
        for (Map<String, Object> map : perCreList) {
            Object credentialsTypeId = map.get("credentialstype_id");
            if (credentialsTypeId == null) {
                continue;
            }
            long credId = Long.parseLong(credentialsTypeId.toString());
            if (credId == 1010L) {
                String number = getValue(map, "number");
                person.setShenFenZheng(number);
                break;
            }
        }
    }

    /**
     * Reads the speciality from the cadre file, then sets the professional title from every title
     * row flagged ishigh. There is no break, so when several rows are flagged the last one in list
     * order wins.
     */
    private static void getPositionInfo(Person person, Long personId) {
        DynamicObject cafileInfo = AppointExternalService.getCafile(personId);
        if (!HRObjectUtils.isEmpty(cafileInfo)) {
            String speciality = cafileInfo.getLocaleString("speciality").getLocaleValue();
            person.setShuXiZhuanYeYouHeZhuanChang(speciality);
        }

        List<Map<String, Object>> perProTitleList = AppointExternalService.getPerProTitle(personId);
        if (CollectionUtils.isEmpty(perProTitleList)) {
            return;
        }
        for (Map<String, Object> map : perProTitleList) {
            Object isHigh = map.get("ishigh");
            // ishigh is cast to Boolean, so the stored value must be a Boolean or null.
            if (isHigh != null && (Boolean) isHigh) {
                String professional = getValue(map,"professional");
                person.setZhuanYeJiShuZhiWu(professional);
            }
        }
    }

    /**
     * Takes native place, birthplace and party-joining data from the first row returned by
     * getPerRegionList only. Any further rows are ignored.
     */
    private static void getPersonRegion(Person person, Long personId) {
        List<Map<String, Object>> partyInfoList = AppointExternalService.getPerRegionList(personId);
        if (CollectionUtils.isEmpty(partyInfoList)) {
            return;
        }
        Map<String, Object> result = partyInfoList.get(0);
        //籍贯信息
        String nativePlace = getValue(result,"nativeplace");
        person.setJiGuan(nativePlace);
        String birthplace = getValue(result,"birthplace");
        person.setChuShengDi(birthplace);

        //入党时间
        String party = getValue(result,"party");

        Date joinPartyDate = (Date) result.get("joinpartydate");
        String joinDateStr ="";
        // A missing party_id counts as 0. When party_id is 1010, the join date formatted as yyyyMM
        // is used (2001-07-01 gives "200107"). Otherwise the party text itself is stored if not
        // blank, and "" if it is.
        long partyId = result.get("party_id") == null ? 0 : Long.parseLong(result.get("party_id").toString());
        if (partyId == 1010L) {
            joinDateStr = joinPartyDate == null ? "" : HRDateTimeUtils.format(joinPartyDate, "yyyyMM");
        } else if (StringUtils.isNotBlank(party)) {
            joinDateStr = party;
        }
        person.setRuDangShiJian(joinDateStr);
    }

    /**
     * Copies resource and bill id from the input map onto the person. With resource "1", current,
     * proposed and dismissed positions and the reason come straight from the input map. With
     * resource "0", the current position is built from live employment relations through
     * getCurPosition. Any other resource leaves all four empty.
     */
    private static void getAppointDismiss(Person person, Long personId, Map<String, Object> personInfo) {
        String resource = getValue(personInfo,"resource");
        person.setResource(resource);
        String billId = getValue(personInfo,"billid");
        // The bill id is set only when present. A non-numeric billid would make Long.valueOf
        // throw.
        if (!HRStringUtils.isBlank(billId)) {
            person.setBillId(Long.valueOf(billId));
        }
        String curPosition = "";
        String proPosition = "";
        String proDismiss = "";
        String appReason = "";
        if (HRStringUtils.equals("1", resource)) {
            curPosition = getValue(personInfo,"curposition");
            proPosition = getValue(personInfo,"proposition");
            proDismiss = getValue(personInfo,"prodismiss");
            appReason = getValue(personInfo,"appreason");
        } else if (HRStringUtils.equals("0", resource)) {
            Map<String, Map<String, String>> nameMap = getCurPosition(personId);
            curPosition = castNameMap2String(nameMap);
        }
        person.setXianRenZhiWu(curPosition);
        // The proposed-appointment and proposed-dismissal texts are limited to 324 characters
        // each. Longer text is logged and truncated; the current position and reason are not
        // limited.
        proPosition = checkLength(proPosition, ResManager.loadKDString("拟任职务", "AppointEditorHelper_5", "sihc-soebs-business"), 324);
        person.setNiRenZhiWu(proPosition);
        proDismiss = checkLength(proDismiss, ResManager.loadKDString("拟免职务", "AppointEditorHelper_6", "sihc-soebs-business"), 324);
        person.setNiMianZhiWu(proDismiss);
        person.setRenMianLiYou(appReason);
    }

    /**
     * Builds the default plain-text resume from lists the caller supplies. It does what
     * getResume's default branch does, but without the AppointEmpsAndAppRemTimeRuleUtils
     * adjustment, the plugin hook or the custom-view JSON format.
     */
    public static String getResumeStr(List<Experience> empPosOrg, List<Experience> appRem, List<Experience> eduInfo, List<Experience> preWork) {
        List<Experience> experienceList = ServiceFactory.getService(AppRemRelDistinctUtil.class).distinctExperience(empPosOrg, appRem);
        // Dates are fixed-width "yyyy.MM" strings, so sorting them as text gives chronological
        // order. The seven-space open end date sorts before any digit, so an open entry goes ahead
        // of a closed one with the same start.
        experienceList = experienceList.stream().sorted(Comparator.comparing(Experience::getStartDateTime)
                .thenComparing(Experience::getEndDateTime)).collect(Collectors.toList());
        List<Experience> handleList = AppointUtils.generateHandleList(experienceList, eduInfo);
        List<Experience> toRepeatEdu = AppointUtils.toRepeat(eduInfo, handleList);
        // Lines are separated by the configured line.separator value, not by a fixed newline.
        String separator =ConfigurationUtil.getString("line.separator");
        StringBuilder buf = new StringBuilder();
        List<Experience> sortExperienceList = sortEduAndPreWork(toRepeatEdu, preWork);
        for (Experience sortExp : sortExperienceList) {
            // Each line has the form start--end, two spaces, then the text, for example
            // "2001.09--2005.07  text".
            String date = sortExp.getStartDateTime() + "--" + sortExp.getEndDateTime() + "  ";
            buf.append(date);
            buf.append(sortExp.getSinExperience());
            buf.append(separator);
        }

        // Position lines produced by AppointUtils.generateHandleStr always come after all
        // education and previous-job lines, whatever their dates.
        List<String> handleStr = AppointUtils.generateHandleStr(handleList);
        for (String handle : handleStr) {
            buf.append(handle);
            buf.append(separator);
        }
        return buf.toString();
    }

    /**
     * Sets the person's resume, trying sources in order: a ready-made "resume" in the input map,
     * then the first plugin result, then a resume built from employment, appointment, education
     * and previous-job data. The built resume is a JSON preview when "customview" is set, and
     * plain text otherwise.
     */
    private static void getResume(Person person, Long personId, Long employeeId, Map<String, Object> personInfo) {
        String resume = getValue(personInfo,"resume");
        // Returning here also skips getEduInfo, so the full-time and in-service education fields
        // stay unset for callers that pass a ready-made resume.
        if (!HRStringUtils.isBlank(resume)) {
            person.setJianLi(resume);
            return;
        }
        //目前任职岗位
        List<Experience> empPosOrg = getEmpPosOrg(personId);
        //拟任职岗位
        List<Experience> appRem = getAppointRem(personId);
        // Employment relations and appointment records are merged and de-duplicated by
        // AppRemRelDistinctUtil, then sorted by start and end month strings.
        List<Experience> experienceList = ServiceFactory.getService(AppRemRelDistinctUtil.class).distinctExperience(empPosOrg, appRem);
        experienceList = experienceList.stream().sorted(Comparator.comparing(Experience::getStartDateTime)
                .thenComparing(Experience::getEndDateTime)).collect(Collectors.toList());
        //拟任职时间，目前在任职岗位的时间替换
        experienceList = AppointEmpsAndAppRemTimeRuleUtils.empPosAndAppRemTimeRule(experienceList);
        //教育经历
        List<Experience> eduInfo = getEduInfo(person, personId, employeeId, personInfo);
        //前职信息
        List<Experience> preWork = getPreWork(personId);
        //扩展插件可替换生成的简历
        Map<String, Object> info = generateInfo(personId);
        // All four sources are collected before the plugin is asked, so getEduInfo has already set
        // the education fields even when the plugin replaces the resume. The plugin receives
        // generateInfo's raw data, not these processed lists.
        List<String> resumeList = pluginProxy.callReplace(service -> service.generateResume(info));
        if (CollectionUtils.isNotEmpty(resumeList)) {
            person.setJianLi(resumeList.get(0));
            return;
        }
        List<Experience> handleList = AppointUtils.generateHandleList(experienceList, eduInfo);
        //教育经历去重
        List<Experience> toRepeatEdu = AppointUtils.toRepeat(eduInfo, handleList);
        // Any non-blank customview value selects the JSON preview format. The value itself is not
        // checked further.
        String isCustomView = getValue(personInfo,"customview");
        if (!HRStringUtils.isBlank(isCustomView)) {
            // Each preview entry is a map with one key, the date range, and one value, the text.
            // For example {"2001.09--2005.07  ": "text"}; JSONObject turns the list into a JSON
            // array of such objects.
            List<Map<String, String>> resumePreView = new ArrayList<>(10);
            List<Experience> sortExperienceList = sortEduAndPreWork(toRepeatEdu, preWork);
            //先格式化教育经历及前职工作
            for (Experience sortExp : sortExperienceList) {
                Map<String, String> sortMap = new HashMap<>(1);
                String date = sortExp.getStartDateTime() + "--" + sortExp.getEndDateTime() + "  ";
                sortMap.put(date, sortExp.getSinExperience());
                resumePreView.add(sortMap);
            }
            //再格式化任职经历
            List<Map<String, String>> empMapList = AppointUtils.generateHandlePreView(handleList);
            resumePreView.addAll(empMapList);
            // An empty preview is stored as "" rather than "[]".
            if (resumePreView.size() > 0) {
                person.setJianLi(JSONObject.toJSONString(resumePreView));
            } else {
                person.setJianLi("");
            }
        } else {
            //默认格式
            String separator =ConfigurationUtil.getString("line.separator");
            StringBuilder buf = new StringBuilder();
            List<Experience> sortExperienceList = sortEduAndPreWork(toRepeatEdu, preWork);
            for (Experience sortExp : sortExperienceList) {
                String date = sortExp.getStartDateTime() + "--" + sortExp.getEndDateTime() + "  ";
                buf.append(date);
                buf.append(sortExp.getSinExperience());
                buf.append(separator);
            }
            List<String> handleStr = AppointUtils.generateHandleStr(handleList);
            for (String handle : handleStr) {
                buf.append(handle);
                buf.append(separator);
            }
            String resumeStr = buf.toString();
            person.setJianLi(resumeStr);
        }
    }

    /**
     * For each previous job, education entries that start within the job's range, as judged by
     * AppointUtils.compareTime, are folded into the job's text. Each folded entry contributes its
     * part before '+', and the parts are joined by '，' inside the _2 resource text and a closing
     * '）'. This changes the job Experience objects and removes the folded entries from the
     * caller's list. What is left of education, plus all jobs, becomes new Experience lines sorted
     * by start month.
     */
    protected static List<Experience> sortEduAndPreWork(List<Experience> toRepeatEdus, List<Experience> preWorks) {
        List<Experience> mergedEduList=new ArrayList<>(1);
        for (Experience preWork : preWorks) {
            StringBuilder resumeStrVal=new StringBuilder();
            StringBuilder eduStrVal=new StringBuilder();
            for (Experience edu : toRepeatEdus) {
                // 判断简历开始时间是否在前部工作之间
                if(AppointUtils.compareTime(edu.getStartDateTime(), preWork.getStartDateTime(), "nobefore")
                        && AppointUtils.compareTime(edu.getStartDateTime(), preWork.getEndDateTime(), "noafter")){
                    // Education entries from getEduInfo hold "dated text+plain text". The part
                    // before '+' still carries its date range, which is what goes into the job
                    // text.
                    int index = edu.getSinExperience().indexOf('+');
                    if(index>=0){
                        String res = edu.getSinExperience().substring(0, index);
                        eduStrVal.append(res).append('，');
                    }
                    // Every entry inside a job's range is marked as merged, even without a '+'. An
                    // entry inside two jobs is appended to both and listed twice, and removeAll
                    // drops it once.
                    mergedEduList.add(edu);
                }
            }
            if(eduStrVal.length()>0){
                // Drops the trailing '，' left by the last appended entry.
                eduStrVal.deleteCharAt(eduStrVal.length()-1);
                resumeStrVal.append(preWork.getSinExperience());
                resumeStrVal.append(ResManager.loadKDString("（其间：","AppointUtils_2","sihc-soebs-business"));
                resumeStrVal.append(eduStrVal).append('）');
                preWork.setSinExperience(resumeStrVal.toString());
            }
        }
        // This mutates the list the caller passed in. After the call it holds only the education
        // entries that fall outside every previous job.
        toRepeatEdus.removeAll(mergedEduList);
        List<Experience> sortExperienceList = new ArrayList<>(10);
        for (Experience edu : toRepeatEdus) {
            int index = edu.getSinExperience().indexOf('+');
            // A standalone education line keeps only the text after '+', because its date range is
            // added again when the line is printed. Entries without '+' are dropped here.
            if(index>=0){
                String res = edu.getSinExperience().substring(index+1);
                Experience eduExperience = new Experience(edu.getStartDateTime(), edu.getEndDateTime(), res, "1030");
                eduExperience.setConType("0");
                eduExperience.setEduNature(edu.getEduNature());
                sortExperienceList.add(eduExperience);
            }
        }
        for (Experience pre : preWorks) {
            Experience eduExperience = new Experience(pre.getStartDateTime(), pre.getEndDateTime(), pre.getSinExperience(), "1040");
            eduExperience.setConType("1");
            sortExperienceList.add(eduExperience);
        }
        //按时间大小排序
        sortExperienceList.sort(new Comparator<Experience>() { // 匿名内部类
            @Override
            public int compare(Experience preExp, Experience exp) {
                // Compares only start strings. List.sort is stable, so on equal starts education
                // lines stay ahead of previous-job lines, as they were added first.
                return preExp.getStartDateTime().compareTo(exp.getStartDateTime());
            }
        });
        return sortExperienceList;
    }

    /**
     * 教育经历与前职工作信息合并，按开始时间排序.
     * @param toRepeatEdu
     * @param preWork
     * @return java.util.List<kd.sihc.soebs.common.constants.appointeditor.Experience>
     */
    protected static List<Experience> sortEduAndPreWorkAppRem(List<Experience> toRepeatEdu, List<Experience> preWork) {
        // Same merge-and-sort as sortEduAndPreWork, but without folding education into jobs and
        // without changing the inputs. Education entries keep their full "dated+plain" text, and
        // only entries containing '+' are included.
        List<Experience> sortExperienceList = new ArrayList<>(10);
        for (Experience edu : toRepeatEdu) {
            int index = edu.getSinExperience().indexOf('+');
            if(index>=0){
                Experience eduExperience = new Experience(edu.getStartDateTime(), edu.getEndDateTime(), edu.getSinExperience(), "1030");
                eduExperience.setConType("0");
                eduExperience.setEduNature(edu.getEduNature());
                sortExperienceList.add(eduExperience);
            }
        }
        for (Experience pre : preWork) {
            Experience eduExperience = new Experience(pre.getStartDateTime(), pre.getEndDateTime(), pre.getSinExperience(), "1040");
            eduExperience.setConType("1");
            sortExperienceList.add(eduExperience);
        }
        //按时间大小排序
        sortExperienceList.sort(new Comparator<Experience>() { // 匿名内部类
            @Override
            public int compare(Experience preExp, Experience exp) {
                return preExp.getStartDateTime().compareTo(exp.getStartDateTime());
            }
        });
        return sortExperienceList;
    }


    /**
     * Turns employment relation rows into Experience objects sorted by their raw startdate string.
     * It is a string comparison, which the values from getEmpPosOrgRelInfo allow because they are
     * never null. Rows without a start date are skipped. Both dates are reformatted from
     * yyyy-MM-dd to yyyy.MM, and the position name is chosen from position, job or stdposition by
     * the apositiontype code.
     */
    protected static List<Experience> getEmpPosOrg(Long personId) {
        List<Map<String, String>> list = getEmpPosOrgRelInfo(personId);
        List<Experience> empList = new ArrayList<>(10);
        if (list == null || list.size() == 0) {
            return empList;
        }
        //先把人事异动根据时间大小排序一下
        List<Map<String, String>> sortedList = list.stream()
                .sorted(Comparator.comparing(a -> a.get("startdate")))
                .collect(Collectors.toList());
        for (Map<String, String> map : sortedList) {
            String startDate = map.get("startdate");
            if (StringUtils.isBlank(startDate)) {
                continue;
            }
            String startDateTime = getFormatTime(startDate, "yyyy-MM-dd", "yyyy.MM");
            String endDate = map.get("enddate");
            // An open end date becomes seven spaces, the same width as "yyyy.MM". Resume lines
            // then stay aligned, as in "2015.03--        text".
            String endDateTime = StringUtils.isBlank(endDate) ? "       " : getFormatTime(endDate, "yyyy-MM-dd", "yyyy.MM");
            String company = map.get("company");
            String adminOrg = map.get("adminorg");
            String positionName = "";
            String positionType = map.get("apositiontype");
            // When apositiontype matches none of the three PositionTypeEnum numbers, the position
            // name stays "".
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                positionName = map.get("position");
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                positionName = map.get("job");
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                positionName = map.get("stdposition");
            }
            String posType = map.get("postype.id");
            Experience empExperience = new Experience(startDateTime, endDateTime, company, adminOrg, positionName, posType, map);
            empExperience.setConType("2");
            empExperience.setStartDate(AppointEmpsAndAppRemTimeRuleUtils.getFormatDate(startDate, "yyyy-MM-dd"));
            empExperience.setEndDate(AppointEmpsAndAppRemTimeRuleUtils.getFormatDate(endDate, "yyyy-MM-dd"));
            // Data type "0" marks rows from employment relations, and isprimary is copied
            // unchanged.
            empExperience.setDataType("0");
            empExperience.setIsprimappoint(map.get("isprimary"));
            empList.add(empExperience);
        }
        return empList;
    }

    /**
     * Same conversion as getEmpPosOrg for appointment and removal records, with three differences:
     * the rows are not sorted here, an open end becomes "2999.12" instead of spaces, and data type
     * "1" is set.
     */
    protected static List<Experience> getAppointRem(Long personId) {
        List<Map<String, String>> list = getAppointRemoveInfo(personId);
        List<Experience> appRemList = new ArrayList<>(10);
        if (list == null || list.size() == 0) {
            return appRemList;
        }
        for (Map<String, String> map : list) {
            String startDate = map.get("startdate");
            if (StringUtils.isBlank(startDate)) {
                continue;
            }
            String startDateTime = getFormatTime(startDate, "yyyy-MM-dd", "yyyy.MM");
            String endDate = map.get("enddate");
            String endDateTime = StringUtils.isBlank(endDate) ? "2999.12" : getFormatTime(endDate, "yyyy-MM-dd", "yyyy.MM");
            String company = map.get("company");
            String adminOrg = map.get("adminorg");
            String positionName = "";
            String positionType = map.get("apositiontype");
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                positionName = map.get("position");
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                positionName = map.get("job");
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                positionName = map.get("stdposition");
            }
            String posType = map.get("postype.id");
            Experience empExperience = new Experience(startDateTime, endDateTime, company, adminOrg, positionName, posType, map);
            empExperience.setConType("2");
            empExperience.setStartDate(AppointEmpsAndAppRemTimeRuleUtils.getFormatDate(startDate, "yyyy-MM-dd"));
            empExperience.setEndDate(AppointEmpsAndAppRemTimeRuleUtils.getFormatDate(endDate, "yyyy-MM-dd"));
            empExperience.setDataType("1");
            if (map.get("isprimappoint") != null) {
                // getValue returns a Boolean as "true" or "false". Only "true" maps to "1";
                // anything else, including a missing value, maps to "0".
                if (map.get("isprimappoint").equals(Boolean.TRUE.toString())) {
                    empExperience.setIsprimappoint("1");
                } else {
                    empExperience.setIsprimappoint("0");
                }
            } else {
                empExperience.setIsprimappoint("0");
            }
            appRemList.add(empExperience);
        }
        return appRemList;
    }


    /**
     * Converts previous-work rows into Experience lines whose text is company, department and
     * position joined with no separator. The lines are sorted by start month. Rows with no start
     * date are logged and skipped.
     */
    protected static List<Experience> getPreWork(Long personId) {
        List<Experience> preWorkList = new ArrayList<>(10);
        List<Map<String, Object>> workList = getPreWorkExp(personId);
        if (workList == null || workList.size() == 0) {
            return preWorkList;
        }
        if (!CollectionUtils.isEmpty(workList)) {
            for (Map<String, Object> map : workList) {
                Date startDate = (Date) map.get("startdate");
                if (StringUtils.isBlank(startDate)) {
                    LOG.error("AppointEditorHelper getPreWork startDate personId:{}", personId);
                    continue;
                }
                String startDateTime = HRDateTimeUtils.format(startDate, "yyyy.MM");
                Date endDate = (Date) map.get("enddate");
                // A missing end date, or the value "2999.12", becomes seven spaces. Both cases
                // then print as an open range.
                String endDateTime = StringUtils.isBlank(endDate) ? "       " : HRDateTimeUtils.format(endDate, "yyyy.MM");
                if (HRStringUtils.equals(endDateTime, "2999.12")) {
                    endDateTime = "       ";
                }
                String company = getValue(map,"company");
                String positionName = getValue(map,"position");
                String department = getValue(map,"department");
                String preWork = company + department + positionName;
                Experience experience = new Experience(startDateTime, endDateTime, preWork, "1030");
                experience.setConType("1");
                preWorkList.add(experience);
            }
            preWorkList = preWorkList.stream().sorted(Comparator.comparing(Experience::getStartDateTime)).collect(Collectors.toList());
        }
        return preWorkList;
    }


    /**
     * 教育经历
     */
    private static List<Experience> getEduInfo(Person person, Long personId, Long employeeId, Map<String, Object> personInfo) {
        // Builds education resume entries and, for highest-degree rows, fills the full-time
        // (edunature_id 1010) and in-service (1020) education fields. Which highest-degree flag
        // counts depends on isCadreFile. When several rows qualify for the same kind, the last one
        // processed wins. Only rows with an admission date and an education_id in
        // AppointEditorConstants.EDUCATION_RANGE produce resume entries, sorted by start and then
        // end.
        List<Experience> eduList = new ArrayList<>(10);
        List<Map<String, Object>> eduInfoList = AppointExternalService.getEducationalInfo(personId);
        if (CollectionUtils.isEmpty(eduInfoList)) {
            return eduList;
        }
        for (Map<String, Object> resultMap : eduInfoList) {
            String graduateSchool = getValue(resultMap,"graduateschool");
            String schoolRecord = getValue(resultMap,"schoolrecord");
            String collegeDepartment = getValue(resultMap,"collegedepartment");
            String major = getValue(resultMap,"major");
            String secondMajor = getValue(resultMap,"secondmajor");
            String education = getValue(resultMap,"education");
            String educationId = getValue(resultMap,"education_id");
            String degree = getValue(resultMap,"degree");
            String eduNature = getValue(resultMap,"edunature");
            // edunature_id is cast to Long directly, so it must be a Long or missing, unlike
            // graduateschool_id, which is parsed from its string form.
            long eduNatureId = resultMap.get("edunature_id") == null ? 0 : (Long) resultMap.get("edunature_id");
            //毕业学校Id
            long graduateSchoolId = resultMap.get("graduateschool_id") == null ? 0 : Long.parseLong(resultMap.get("graduateschool_id").toString());
            String isHighestDegree = getValue(resultMap,"ishighestdegree");
            // Runs isCadreFile, and so its lookups, once for each education row, with the same
            // arguments every time.
            boolean hasCadreFile = isCadreFile(personId, employeeId, personInfo);
            if (hasCadreFile) {
                isHighestDegree = getValue(resultMap,"iscadrehighestdegree");
            }
            //简历中的所在学校
            String resumeSchool = graduateSchool;
            // For this one school id, the schoolrecord text replaces the school name in both the
            // resume text and the school fields set below.
            if (graduateSchoolId == 1386848073895945216L) {
                resumeSchool = schoolRecord;
            }
            //全日制学历学位
            if (eduNatureId == 1010L && "1".equals(isHighestDegree)) {
                person.setQuanRiZhiJiaoYu_XueLi(education);
                person.setQuanRiZhiJiaoYu_XueWei(degree);
                if (graduateSchoolId != 1386848073895945216L) {
                    person.setQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(graduateSchool + collegeDepartment);
                    person.setQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(major + secondMajor);
                } else {
                    person.setQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(schoolRecord + collegeDepartment);
                    person.setQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(major + secondMajor);
                }
            }
            //在职学历学位
            if (eduNatureId == 1020L && "1".equals(isHighestDegree)) {
                person.setZaiZhiJiaoYu_XueLi(education);
                person.setZaiZhiJiaoYu_XueWei(degree);
                if (graduateSchoolId != 1386848073895945216L) {
                    person.setZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(graduateSchool + collegeDepartment);
                    person.setZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(major + secondMajor);
                } else {
                    person.setZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(schoolRecord + collegeDepartment);
                    person.setZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(major + secondMajor);
                }
            }
            Date admissionDate = (Date) resultMap.get("admissiondate");
            if (admissionDate != null && ArrayUtils.contains(AppointEditorConstants.EDUCATION_RANGE, educationId)) {
                String startDate = HRDateTimeUtils.format(admissionDate, "yyyy.MM");
                Date graduationDate = (Date) resultMap.get("gradutiondate");
                // A missing graduation date, or "2999.12", becomes seven spaces, giving an open
                // range.
                String endDate = graduationDate == null ? "       " : HRDateTimeUtils.format(graduationDate, "yyyy.MM");
                if (HRStringUtils.equals(endDate, "2999.12")) {
                    endDate = "       ";
                }
                String resumeVal = resumeSchool + collegeDepartment;
                String majorStr = ResManager.loadKDString("专业", "AppointEditorHelper_15", "sihc-soebs-business");
                if (!HRStringUtils.isBlank(major)) {
                   resumeVal = resumeVal + major +majorStr;
                }
                String studyStr = ResManager.loadKDString("学习", "AppointEditorHelper_12", "sihc-soebs-business");
                resumeVal = resumeVal + eduNature + studyStr;
                String obtainedStr = ResManager.loadKDString("，获", "AppointEditorHelper_18", "sihc-soebs-business");
                String degreeStr = ResManager.loadKDString("学位", "AppointEditorHelper_13", "sihc-soebs-business");
                if (!HRStringUtils.isBlank(degree)) {
                    resumeVal = resumeVal + obtainedStr + degree + degreeStr;
                }
                // Stores "start--end  text+text", for example "2001.09--2005.07  R+R" where R is
                // the built text. sortEduAndPreWork later uses the dated part before '+' when
                // folding the entry into a job, and the plain R after '+' as a standalone line.
                String exp = startDate+"--"+endDate + "  " + resumeVal+'+'+resumeVal;
                Experience experience = new Experience(startDate,endDate,exp,"1030");
                eduList.add(experience);
            }
        }
        eduList = eduList.stream().sorted(Comparator.comparing(Experience::getStartDateTime)
                .thenComparing(Experience::getEndDateTime)).collect(Collectors.toList());
        return eduList;
    }

    /**
     * Writes one line per reward or punishment, ordered by rewarddate. A missing date is replaced
     * by the current time for sorting, so such records sort at or near the end. An empty record
     * list stores the AppointEditorHelper_10 resource text instead.
     */
    private static void getRewardRecord(Person person, Long personId) {
        List<Map<String, Object>> perRecordList = AppointExternalService.getPerRecord(personId);
        List<Map<String, Object>> sortedMapList = perRecordList.stream()
            .sorted(Comparator.nullsLast(Comparator.comparing(x -> (Date) Optional.ofNullable(x.get("rewarddate")).orElseGet(Date::new)))).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(sortedMapList)) {
            person.setJiangChengQingKuang(ResManager.loadKDString("无", "AppointEditorHelper_10", "sihc-soebs-business"));
            return;
        }
        StringBuilder buf = new StringBuilder();
        for (Map<String, Object> map : sortedMapList) {
            Date rewardDate = (Date) map.get("rewarddate");
            // The date is formatted with a trailing space and then reparsed with yyyy-MM-dd into
            // the localized _17 year-month pattern. If that reparse fails, getFormatTime returns
            // "" and the line is written without a date.
            String rewardDateStr = rewardDate == null ? "" : HRDateTimeUtils.format(rewardDate, "yyyy-MM-dd ");
            String type = getValue(map,"type");
            String content = getValue(map,"content");
            //奖惩时间
            String startDateTime = getFormatTime(rewardDateStr, "yyyy-MM-dd", ResManager.loadKDString("yyyy年MM月", "AppointEditorHelper_17", "sihc-soebs-business"));
            //被xxx（所属单位）
            String unitStr = ResManager.loadKDString("被", "AppointEditorHelper_16", "sihc-soebs-business");
            // Each line is the _16 resource text followed by unit, type and content with no
            // separators, with the formatted date in front when one is available.
            String unit = unitStr + getValue(map, "unit");
            String rewardStr;
            if (StringUtils.isBlank(startDateTime)) {
                rewardStr = unit + type + content;
            } else {
                rewardStr = startDateTime + unit + type + content;
            }
            buf.append(rewardStr);
            buf.append(System.getProperty("line.separator"));
        }
        String rewardsPunishments = buf.toString();
        person.setJiangChengQingKuang(rewardsPunishments);
    }

    /**
     * Writes the annual assessment text from the employee's performance rows. Nothing is set when
     * there are no rows. The result can be empty when no row has range type "40".
     */
    private static void getAssessment(Person person, Long employeeId) {
        DynamicObject[] performanceArr = AppointExternalService.getPerformance(employeeId);
        if (performanceArr == null || performanceArr.length == 0) {
            return;
        }
        // Only rangetype "40" rows count. They are sorted newest check_startdate first (rows with
        // none last) and limited to the latest two, then printed oldest first by the reverse loop
        // below.
        List<DynamicObject> limitList = Arrays.stream(performanceArr).filter(item -> "40".equals(item.getString("rangetype"))).
                sorted(Comparator.comparing((DynamicObject item) -> item.getDate("check_startdate"), Comparator.nullsLast(Comparator.reverseOrder()))).limit(2).collect(Collectors.toList());

        StringBuilder buf = new StringBuilder();
        //按时间先后输出
        for (int i = limitList.size() - 1; i >= 0; i--) {
            DynamicObject performance = limitList.get(i);
            Date checkStartDate = performance.getDate("check_startdate");
            String startDateTimeStr = checkStartDate == null ? "" : HRDateTimeUtils.format(checkStartDate, "yyyy");
            String score = performance.getString("score");
            // Removes trailing zeros without scientific notation. "85.50" becomes "85.5", and
            // "90.00" becomes "90": stripTrailingZeros alone would give 9E+1, which toPlainString
            // prints as 90. A non-numeric score would make the BigDecimal constructor throw.
            if (StringUtils.isNotBlank(score)) {
                BigDecimal value = new BigDecimal(score);
                BigDecimal noZeros = value.stripTrailingZeros();
                score = noZeros.toPlainString();
            }
            String level = performance.getString("level");
            // The year, score and level fill placeholders {0}, {1} and {2} of the _11 resource. A
            // missing start date leaves the year empty.
            String str=ResManager.loadKDString("{0}年度的绩效考核分数为{1}分，等级为{2}。","AppointEditorHelper_11","sihc-soebs-business",
                    new Object[]{startDateTimeStr,score,level});
            buf.append(str);
            buf.append(System.getProperty("line.separator"));
        }
        person.setNianDuKaoHeJieGuo(buf.toString());
    }

    /**
     * Maps each family row to a FamilyMember: relationship, name, work unit joined directly with
     * job, political status, and birth month as yyyyMM. With no rows, setJiaTingChengYuan is not
     * called.
     */
    private static void getFamilyMember(Person person, Long personId) {

        List<Map<String, Object>> familyMemberList = AppointExternalService.getFamilyMember(personId);
        LOG.info("AppointEditorHelper getFamilyMember FF :{}", familyMemberList);
        if(CollectionUtils.isEmpty(familyMemberList)){
            return;
        }
        List<FamilyMember> appointFamilyList = new ArrayList<>(10);
        for (Map<String, Object> resultMap : familyMemberList) {
            FamilyMember familyMember = new FamilyMember();
            String familyMemberShip = getValue(resultMap,"familymembship");
            familyMember.setChengWei(familyMemberShip);
            String name = getValue(resultMap,"name");
            familyMember.setXingMing(name);
            String workUnit = getValue(resultMap,"workunit");
            String job = getValue(resultMap,"job");
            familyMember.setGongZuoDanWeiJiZhiWu(workUnit + job);
            String politicalStatus = getValue(resultMap,"politicalstatus");
            familyMember.setZhengZhiMianMao(politicalStatus);
            Date birthdayDate = (Date) resultMap.get("birthday");
            String birthday = birthdayDate==null?"":HRDateTimeUtils.format(birthdayDate,"yyyyMM");
            familyMember.setChuShengRiQi(birthday);
            appointFamilyList.add(familyMember);
        }
        person.setJiaTingChengYuan(appointFamilyList);
    }

    /**
     * Converts employment relation rows into string maps through getValue, so missing values
     * become "" rather than null. That is why getEmpPosOrg can sort on startdate safely. "id" goes
     * through String.valueOf instead and becomes "null" when absent. Returns null for no rows, and
     * getEmpPosOrg checks for that.
     */
    private static List<Map<String, String>> getEmpPosOrgRelInfo(long personId) {
        List<Map<String, Object>> empPosList = AppointExternalService.getEmpPosOrgInfo(personId);

        if (CollectionUtils.isEmpty(empPosList)) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<>(empPosList.size());
        for (Map<String, Object> empMap : empPosList) {
            Map<String, String> map = new HashMap<>(16);
            map.put("startdate", getValue(empMap,"startdate"));
            map.put("enddate", getValue(empMap,"enddate"));
            map.put("company", getValue(empMap,"company"));
            map.put("apositiontype", getValue(empMap,"apositiontype"));
            map.put("postype.id", getValue(empMap,"postype.id"));
            map.put("position", getValue(empMap,"position"));
            map.put("job", getValue(empMap,"job"));
            map.put("adminorg", getValue(empMap,"adminorg"));
            map.put("stdposition", getValue(empMap,"stdposition"));
            map.put("isprimary", getValue(empMap,"isprimary"));
            map.put("id", String.valueOf(empMap.get("id")));
            list.add(map);
        }
        return list;
    }

    /**
     * Same conversion for appointment and removal records. It adds empposrel_id and isprimappoint
     * and leaves out id and isprimary. Returns null for no rows.
     */
    private static List<Map<String, String>> getAppointRemoveInfo(long personId) {
        List<Map<String, Object>> appointRemoveList = AppointExternalService.getAppointRemoveRelDyn(personId);
        if (CollectionUtils.isEmpty(appointRemoveList)) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<>(appointRemoveList.size());
        for (Map<String, Object> empMap : appointRemoveList) {
            Map<String, String> map = new HashMap<>(16);
            map.put("startdate", getValue(empMap,"startdate"));
            map.put("enddate", getValue(empMap,"enddate"));
            map.put("company", getValue(empMap,"company"));
            map.put("apositiontype", getValue(empMap,"apositiontype"));
            map.put("postype.id", getValue(empMap,"postype.id"));
            map.put("position", getValue(empMap,"position"));
            map.put("job", getValue(empMap,"job"));
            map.put("adminorg", getValue(empMap,"adminorg"));
            map.put("stdposition", getValue(empMap,"stdposition"));
            map.put("empposrel_id", getValue(empMap,"empposrel_id"));
            map.put("isprimappoint", getValue(empMap,"isprimappoint"));
            list.add(map);
        }
        return list;
    }

    /**
     * Unlike the two converters above, the dates are kept as Date objects, because getPreWork
     * casts them back to Date. unitname is stored under "company", and position takes its
     * localized value.
     */
    private static List<Map<String, Object>> getPreWorkExp(long personId) {
        DynamicObject[] preWorks = AppointExternalService.listPreWorkExp(personId);
        if (Objects.isNull(preWorks) || preWorks.length == 0) {
            return null;
        }
        List<Map<String, Object>> list = new ArrayList<>(preWorks.length);
        for (DynamicObject work : preWorks) {
            Map<String, Object> map = new HashMap<>(16);
            map.put("startdate", work.get("startdate"));
            map.put("enddate", work.get("enddate"));
            map.put("company", work.getString("unitname"));
            map.put("department",work.getString("department"));
            map.put("position", work.getLocaleString("position").getLocaleValue());
            list.add(map);
        }
        return list;
    }

    /**
     * Reformats a date string from one pattern to another: "2015-03-01" read as yyyy-MM-dd and
     * written as yyyy.MM gives "2015.03". Blank input and unparseable input both return "", and a
     * parse failure is also logged.
     */
    private static String getFormatTime(String timeStr, String originPattern, String curPattern) {
        if (StringUtils.isBlank(timeStr)) {
            return "";
        }
        String format;
        try {
            Date date = HRDateTimeUtils.parseDate(timeStr, originPattern);
            format = HRDateTimeUtils.format(date, curPattern);
        } catch (Exception ex) {
            format = "";
            LOG.error("getFormatTime error:", ex);
        }
        return format;
    }

    /**
     * Reads one key from a Map or a DynamicObject as text. It returns "" for a null source, a
     * missing or null value, or any other source type, so callers never get null back.
     */
    protected static String getValue(Object obj,String valName) {
        if(obj==null){
            return "";
        }
        if(obj instanceof Map){
            Map map=(Map)obj;
            return map.get(valName)==null?"":map.get(valName).toString();
        }
        if(obj instanceof DynamicObject){
            DynamicObject dynamicObject=(DynamicObject)obj;
            return dynamicObject.get(valName)==null?"":dynamicObject.get(valName).toString();
        }
        return "";
    }

    /**
     * Cuts a string longer than maxLength to its first maxLength characters and logs the field's
     * display name. Null and short strings are returned unchanged.
     */
    private static String checkLength(String str,String cnName,int maxLength){
        if(str!=null && str.length()>maxLength){
            LOG.error("The field {0} shall not exceed {1} words.",cnName,maxLength);
            return str.substring(0,maxLength);
        }
        return str;
    }

    /**
     * Reads the image with that id from the image file service, one byte at a time into memory,
     * and returns it Base64-encoded as text. If reading fails, data stays null and the encode call
     * throws. The second catch logs that, so the result is "".
     */
    public static String getImgBase64Str(String headSculpture) {
        LOG.info("AppointEditorHelper getImgBase64Str headInfo:{}", headSculpture);
        InputStream inputStream = null;
        byte[] data = null;
        try {
            inputStream = FileServiceFactory.getImageFileService().getInputStream(headSculpture);
            LOG.info("getImgBase64Str inputStream: {}", inputStream);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // 逐字节读取，使用ch来接收
            int ch;
            // 当没有读取完时，继续读取
            while ((ch = inputStream.read()) != -1) {
                outputStream.write(ch);
            }

            // 将内容放到数组内
            data = outputStream.toByteArray();
            // 关闭输入流
            inputStream.close();
        } catch (IOException e) {
            LOG.error("AppointEditorHelper getImgBase64Str error:{}", e.getMessage());
        } finally {
            // The finally block closes the stream on both the success and error paths. A failure
            // to close is only logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.error("AppointEditorHelper inputStream.close() error:{}", e.getMessage());
                }
            }
        }
        String rlt = "";
        try {
            // 对字节数组Base64编码
            rlt = new String(Base64.getEncoder().encode(data), "UTF-8");
        } catch (Exception e) {
            LOG.error("AppointEditorHelper getImgBase64Str UnsupportedEncodingException:{}", e.getMessage());
        }
        LOG.info("AppointEditorHelper getImgBase64Str:{}", rlt);
        return rlt;
    }

    /**
     * Collects the raw, unprocessed sources for the resume plugin. "emp" holds employment relation
     * maps, "edu" holds education maps, and "pre" holds the DynamicObject array of previous work.
     * Any of them may be null or empty.
     */
    public static Map<String, Object> generateInfo(long personId) {
        Map<String, Object> info = new HashMap<>(16);
        List<Map<String, Object>> empPosList = AppointExternalService.getEmpPosOrgInfo(personId);
        List<Map<String, Object>> eduInfoList = AppointExternalService.getEducationalInfo(personId);
        DynamicObject[] preWorks = AppointExternalService.listPreWorkExp(personId);
        info.put("emp", empPosList);
        info.put("edu", eduInfoList);
        info.put("pre", preWorks);
        return info;
    }

    /**
     * Builds the current position structure as company, then admin org, then positions joined by
     * "、". It uses rows from listEmpPosOrgRel sorted by start date. A row is kept only when
     * postype is "1010" and its end date is later than now; the end date must parse as "yyyy-MM-dd
     * HH:mm:ss.S". If there are no rows, an empty map is returned.
     */
    public static Map<String, Map<String, String>> getCurPosition(long personId) {
        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);
        List<Map<String, String>> list = getEmpPosOrgRelInfoByPid(personId);
        if(Objects.isNull(list)){
            return nameMap;
        }
        List<Map<String, String>> sortedList = list.stream().sorted(Comparator.comparing(sList -> sList.get("startdate"))).collect(Collectors.toList());

        for (Map<String, String> map : sortedList) {
            String postType = map.get("postype.id");
            String company = map.get("company");
            String adminOrg = map.get("adminorg");
            String endDate = map.get("enddate");
            Date endTime = null;
            try {
                // A blank or differently shaped end date fails to parse and is logged. endTime
                // then stays null, and the row is left out by the check below.
                endTime =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").parse(endDate);
            } catch (ParseException ex) {
                LOG.error("AppointEditorHelper.getCurPosition", ex);
            }
            Date nowDate = new Date();
            //只显示在职岗位
            if ("1010".equals(postType) && Objects.nonNull(endTime) && endTime.getTime() > nowDate.getTime()) {
                String curPosition;
                String positionType = map.get("apositiontype");
                if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                    curPosition = map.get("position");
                } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                    curPosition = map.get("job");
                } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                    curPosition = map.get("stdposition");
                } else {
                    curPosition = "";
                }
                putNameMap(nameMap, company, adminOrg, curPosition);
            }
        }
        return nameMap;
    }

    /**
     * Adds one position under company and org. For company C and org O, adding P1 and then P2
     * gives {C: {O: "P1、P2"}}. An empty existing value is replaced rather than joined, and the org
     * map is put back each time so a newly created one is stored.
     */
    public static void putNameMap(Map<String, Map<String, String>> nameMap, String company, String org, String position){
        Map<String, String> orgMap = nameMap.get(company);
        if(orgMap == null ){
            orgMap =  Maps.newHashMapWithExpectedSize(16);
        }
        String pos = orgMap.get(org);
        if(HRStringUtils.isEmpty(pos)) {
            orgMap.put(org,position);
        }else{
            orgMap.put(org,pos+ "、" + position);
        }
        nameMap.put(company,orgMap);
    }

    /**
     * Flattens the nested map into one line. Each company is written as its name followed by
     * org+position pairs joined with "、", and companies are joined with "，". For example {C1: {O1:
     * "P1"}, C2: {O2: "P2"}} gives "C1O1P1，C2O2P2", in the map's iteration order. Orgs with an
     * empty position are left out, and the trailing separators are removed with
     * substringBeforeLast.
     */
    private static String castNameMap2String(Map<String, Map<String, String>> nameMap){
        StringBuilder stringBuilder = new StringBuilder();
        nameMap.forEach((company, adminOrgMap) -> {
            if(HRStringUtils.isNotEmpty(company)){
                stringBuilder.append(company);
            }
            StringBuilder positionSB = new StringBuilder();
            if(adminOrgMap!=null) {
                adminOrgMap.forEach((adminorg, position) -> {
                    if (HRStringUtils.isNotEmpty(position)) {
                        if (HRStringUtils.isNotEmpty(adminorg)) {
                            positionSB.append(adminorg);
                        }
                        if (HRStringUtils.isNotEmpty(position)) {
                            positionSB.append(position);
                        }
                        positionSB.append("、");
                    }
                });
            }
            stringBuilder.append(HRStringUtils.substringBeforeLast(positionSB.toString(),"、")).append("，");
        });
        return HRStringUtils.substringBeforeLast(stringBuilder.toString(), "，");

    }

    /**
     * Same conversion as getEmpPosOrgRelInfo, but for listEmpPosOrgRel rows. The source key is
     * postype_id, stored under "postype.id" so that getCurPosition reads the same key as the other
     * converters.
     */
    private static List<Map<String, String>> getEmpPosOrgRelInfoByPid(long personId) {
        List<Map<String, Object>> empPosList = AppointExternalService.listEmpPosOrgRel(personId);
        if (CollectionUtils.isEmpty(empPosList)) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<>(empPosList.size());
        for (Map<String, Object> empMap : empPosList) {
            Map<String, String> map = new HashMap<>(16);
            map.put("startdate", getValue(empMap,"startdate"));
            map.put("enddate", getValue(empMap,"enddate"));
            map.put("company", getValue(empMap,"company"));
            map.put("apositiontype", getValue(empMap,"apositiontype"));
            map.put("postype.id", getValue(empMap,"postype_id"));
            map.put("position", getValue(empMap,"position"));
            map.put("job", getValue(empMap,"job"));
            map.put("adminorg", getValue(empMap,"adminorg"));
            map.put("stdposition", getValue(empMap,"stdposition"));
            list.add(map);
        }
        return list;
    }

    /**
     * Returns false only when the person profile exists, resource is "1", personindexid is not
     * blank, and isHaveCadreFile reports no cadre file for that index id and employee. Every other
     * case returns true.
     */
    private static boolean isCadreFile(Long personId, Long employeeId, Map<String, Object> personInfo) {
        Map<String, Object> personInfoMap = AppointExternalService.getPersonInfo(personId);
        if (personInfoMap != null) {
            String resource = getValue(personInfo,"resource");
            if (HRStringUtils.equals("1", resource)) {
                String personPidStr = getValue(personInfoMap,"personindexid");
                if (!HRStringUtils.isBlank(personPidStr)) {
                    return AppointExternalService.isHaveCadreFile(Long.parseLong(personPidStr), employeeId);
                }
            }
        }
        return true;
    }

    /**
     * Copies selected Person fields into each appointment record's properties: birth month, ethnic
     * group, native place, birthplace, party joining and full-time education. The records are only
     * changed in memory here. Each record runs the full getPerson lookup. The map passes ids only,
     * with no resource, so getAppointDismiss leaves the position fields empty and no portrait is
     * fetched.
     */
    public static void setPersonInfoToDO(DynamicObject[] appEdiRecordArr){
        for(int index = 0; index < appEdiRecordArr.length; index ++){
            Map<String,Object> personInfoParam = new HashMap<>(2);
            personInfoParam.put("employeeid",appEdiRecordArr[index].getLong("employeeid"));
            personInfoParam.put("personid",appEdiRecordArr[index].getLong("personid"));
            Person personInfo = AppointEditorHelper.getPerson(personInfoParam);
            if(personInfo != null){
                appEdiRecordArr[index].set("birthdatedis", personInfo.getChuShengNianYue());
                appEdiRecordArr[index].set("flok", personInfo.getMinZu());
                appEdiRecordArr[index].set("nativeplace", personInfo.getJiGuan());
                appEdiRecordArr[index].set("birthplace", personInfo.getChuShengDi());
                appEdiRecordArr[index].set("joinpartydate", personInfo.getRuDangShiJian());
                appEdiRecordArr[index].set("fulltimedu", personInfo.getQuanRiZhiJiaoYu_XueLi());
                appEdiRecordArr[index].set("fulltimedegr", personInfo.getQuanRiZhiJiaoYu_XueWei());
                appEdiRecordArr[index].set("fullschooledu", personInfo.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
                appEdiRecordArr[index].set("fullschooldegr", personInfo.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
            }
        }
    }


}
