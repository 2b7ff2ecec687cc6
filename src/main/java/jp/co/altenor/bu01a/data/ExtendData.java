package jp.co.altenor.bu01a.data;

/**
 * Add-on data of a record, kept in RecordDataSet and handed to the result. No mode adds any yet.
 */
public class ExtendData
{
}
