/*
 * Callback through which the company list reports the picked company.
 */
package com.talvaza.greylinefitness.organisation;

public interface Organisation {
    void onSelectCompany(OrganisationModel organisationModel);
}
