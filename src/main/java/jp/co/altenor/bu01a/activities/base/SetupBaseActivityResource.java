/*
 * Retained resource for setup screens, adding nothing to ModeBaseActivityResource.
 */
package jp.co.altenor.bu01a.activities.base;

public class SetupBaseActivityResource extends ModeBaseActivityResource
{
}
