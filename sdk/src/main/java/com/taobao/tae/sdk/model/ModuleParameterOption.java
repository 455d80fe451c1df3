/*
 * Persists one selectable option of a module parameter in SDK_MODULE_PARAMETER_OPTIONS, linked to
 * its parameter through moduleParameterID and kept in Hibernate's second-level cache with
 * read-write concurrency. The static converters turn API Option objects into these entities. Each
 * option's content becomes value, its value becomes attributeValue and its selected marker becomes
 * attributeSelected. Converted entities leave id and moduleParameterID unset, so the parameter
 * link has to be filled in before saving, because that column is declared non-null.
 */
package com.taobao.tae.sdk.model;

import com.google.common.collect.Lists;
import com.taobao.tae.sdk.api.model.Option;

import java.util.List;

import javax.annotation.Nonnull;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * ModuleParameterOption Bean
 */
@Entity(name = "ModuleParameterOption")
@Table(name = "SDK_MODULE_PARAMETER_OPTIONS")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class ModuleParameterOption {

    /* ModuleParameterOption ID */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /* ModuleParameter ID */
    @Column(name = "MODULE_PARAM_ID",
            nullable = false)
    private Integer moduleParameterID;

    /**
     * Holds the option's value attribute, copied from Option.getValue. Null is allowed because no
     * constraint is declared.
     */
    @Column(name = "ATTR_VALUE")
    private String attributeValue;

    /**
     * Holds the option's content text, copied from Option.getContent.
     */
    @Column(name = "VALUE",
            nullable = true)
    private String value;

    /**
     * Holds the option's selected marker as a string, copied from Option.getSelected.
     */
    @Column(name = "ATTR_SELECTED")
    private String attributeSelected;

    /**
     * @return the id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return the moduleParameterID
     */
    public Integer getModuleParameterID() {
        return moduleParameterID;
    }

    /**
     * @param moduleParameterID the moduleParameterID to set
     */
    public void setModuleParameterID(Integer moduleParameterID) {
        this.moduleParameterID = moduleParameterID;
    }

    /**
     * @return the attributeValue
     */
    public String getAttributeValue() {
        return attributeValue;
    }

    /**
     * @param attributeValue
     *            the attributeValue to set
     */
    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the attributeSelected
     */
    public String getAttributeSelected() {
        return attributeSelected;
    }

    /**
     * @param attributeSelected
     *            the attributeSelected to set
     */
    public void setAttributeSelected(String attributeSelected) {
        this.attributeSelected = attributeSelected;
    }

    /**
     * Copies the three Option fields across without checks. A null option throws
     * NullPointerException on the first getter call.
     */
    @Nonnull
    public static ModuleParameterOption toModuleParameterOption(@Nonnull Option option) throws NullPointerException {
        String value = option.getContent();
        String attributeSelected = option.getSelected();
        String attributeValue = option.getValue();

        ModuleParameterOption moduleParameterOption = new ModuleParameterOption();

        moduleParameterOption.setValue(value);
        moduleParameterOption.setAttributeValue(attributeValue);
        moduleParameterOption.setAttributeSelected(attributeSelected);
        return moduleParameterOption;
    }

    @Nonnull
    public static List<ModuleParameterOption> toModuleParameterOptionList(@Nonnull List<Option> optionsList) {
        // The result is sized to the input and keeps its order, with one entity per option. An
        // empty input gives an empty list.
        List<ModuleParameterOption> moduleParameterOptionsList = Lists.newArrayListWithCapacity(optionsList.size());

        boolean hasSelected = false;

        for (Option option : optionsList) {
            // Every option goes through the single-item converter, so both paths map the fields
            // the same way.
            ModuleParameterOption moduleParameterOption = ModuleParameterOption.toModuleParameterOption(option);

            if (!hasSelected) {
                hasSelected = StringUtils.isNotBlank(moduleParameterOption.getAttributeSelected());
            }

            moduleParameterOptionsList.add(moduleParameterOption);
        }

        return moduleParameterOptionsList;
    }
}
